/*
 * Lazily builds the one ActivityManager; the private constructor leaves getInstance as the only
 * way to obtain it.
 */
package com.project.diagsys.application;

/**
 * The app's own activity manager, one per process; MyApplication keeps it from onCreate on.
 */
public class ActivityManager {
    private static ActivityManager instance;

    private ActivityManager() {
    }

    /**
     * Synchronized so two threads calling first at once cannot both see null and build two
     * instances.
     */
    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }
}
