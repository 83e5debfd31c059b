/*
 * Reads the running app's own version info from the package manager.
 */
package com.project.diagsys.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class APPUtil {

    /**
     * The app's versionName from its manifest, or "" when the package can't be read.
     */
    public static String getStringVersionCode(Context context) {
        try {
            // Flag 0 asks only for basic package info, which includes versionName. The text form
            // is returned, not the numeric version code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
