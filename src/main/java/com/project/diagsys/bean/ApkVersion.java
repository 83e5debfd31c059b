/*
 * Serializable holder for an app-update record with three text fields (description, version info
 * and system info), each null until its setter runs.
 */
package com.project.diagsys.bean;

import java.io.Serializable;

/**
 * apk更新实体类
 */

public class ApkVersion implements Serializable {
    /**
     * Fixed at 1, so serialized instances stay readable while the fields keep compatible types.
     */
    private static final long serialVersionUID = 1L;

    private String description;

    private String versionInfo;

    private String diagSysInfo;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDiagSysInfo() {
        return diagSysInfo;
    }

    public void setDiagSysInfo(String diagSysInfo) {
        this.diagSysInfo = diagSysInfo;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }
}
