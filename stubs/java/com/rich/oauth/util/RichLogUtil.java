// Stand-in for the one-tap sign-in SDK (com.rich.oauth), written for this app: see the README.
package com.rich.oauth.util;

import android.util.Log;

public class RichLogUtil {
    public static void e(String message) {
        Log.e("RichAuth", message);
    }
}
