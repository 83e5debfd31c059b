/*
 * Maps animation progress to a fast-slow-fast curve symmetric about the point (0.5, 0.5).
 */
package com.project.diagsys.ui;

import android.view.animation.Interpolator;

public class HesitateInterpolator implements Interpolator {
    private static double POW = 0.5;

    /**
     * 先快后慢再快的插值曲线
     * pow(input*2,POW)*0.5:   0 <= input < 0.5
     * pow((1 - input) * 2,POW)*(-0.5f) + 1:   0.5 <= input <= 1
     */
    @Override
    public float getInterpolation(float v) {
        // For example, 0.125 gives sqrt(0.25) × 0.5 = 0.25, and 0.875 mirrors it to 0.75.
        return v < 0.5 ? (float) Math.pow(v * 2, POW) * 0.5f : (float) Math.pow((1 - v) * 2, POW) * -0.5f + 1;
    }
}
