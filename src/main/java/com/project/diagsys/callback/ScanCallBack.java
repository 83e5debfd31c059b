/*
 * A single notification that a scan has finished, carrying no results.
 */
package com.project.diagsys.callback;

public interface ScanCallBack {

    /**
     * 扫描结束
     */
    void ScanComplete();
}
