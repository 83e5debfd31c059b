package com.project.diagsys.util;

import com.project.diagsys.application.MyApplication;

public class Constant {
    public static final String SP_NAME = "Phoenix";

    public static final String SP_DOWNLOAD_PATH = "download.path";

    public static final String API_INNER_NET_BASE_URL = "http://203.0.113.10:8080/app/";
    public static final String API_OUT_NET_BASE_URL = "https://web.example/";

    /**
     * Net mode 1 selects the inner-network base URL; any other value uses the outer one. The
     * system properties diagsys.innerUrl and diagsys.outerUrl, when set, stand in for them.
     */
    public static String getBaseURL(){
        if (MyApplication.getNetMode()==1){
            return System.getProperty("diagsys.innerUrl", API_INNER_NET_BASE_URL);
        }else {
            return System.getProperty("diagsys.outerUrl", API_OUT_NET_BASE_URL);
        }
    }
}
