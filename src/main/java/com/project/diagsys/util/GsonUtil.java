/*
 * Gson instances are thread-safe, so one serves every caller, including Retrofit's converter.
 */
package com.project.diagsys.util;

import com.google.gson.Gson;

/**
 * One shared Gson for the request bodies NetModel builds.
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}
