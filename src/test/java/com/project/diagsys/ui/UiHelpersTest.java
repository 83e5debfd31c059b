/*
 * Tests three UI helpers: StateManager's reapplying of a CircularProgressButton's progress, the
 * shape of HesitateInterpolator's curve, and SnackyUtils' drawable tinting and transparent
 * drawables. The button test counts setProgress calls through an anonymous subclass. The
 * interpolator is checked at fixed points and for its slope and order. The drawables are drawn
 * into a bitmap under native graphics and their centre pixel is read.
 */
package com.project.diagsys.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.project.diagsys.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class UiHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void stateManagerReappliesOnlyAChangedProgress() {
        final List<Integer> applied = new ArrayList<>();
        // The subclass records every progress value passed in, so the test can see whether
        // checkState reapplied one.
        CircularProgressButton button = new CircularProgressButton(context) {
            @Override public void setProgress(int progress) {
                applied.add(progress);
                super.setProgress(progress);
            }
        };
        button.setProgress(30);
        StateManager state = new StateManager(button);
        // The list is cleared after StateManager is built, so only calls made by checkState are
        // counted.
        applied.clear();
        state.checkState(button);
        // The progress is still the 30 captured at construction, so checkState applies nothing.
        assertEquals(Arrays.asList(), applied);

        button.setProgress(60);
        applied.clear();
        state.checkState(button);
        // The progress changed to 60, so checkState applies it exactly once.
        assertEquals(Arrays.asList(60), applied);

        state.saveProgress(button);
        applied.clear();
        state.checkState(button);
        // saveProgress stores the current 60, so the next check finds no change.
        assertEquals(Arrays.asList(), applied);
    }

    @Test
    public void hesitateCurveIsFastSlowFast() {
        HesitateInterpolator f = new HesitateInterpolator();
        // 0, 0.5 and 1 map to themselves, while 0.125 maps to 0.25 and 0.875 to 0.75, so the ends
        // move twice as far as linear.
        assertEquals(0f, f.getInterpolation(0f), 1e-6);
        assertEquals(0.5f, f.getInterpolation(0.5f), 1e-6);
        assertEquals(1f, f.getInterpolation(1f), 1e-6);
        assertEquals(0.25f, f.getInterpolation(0.125f), 1e-6);
        assertEquals(0.75f, f.getInterpolation(0.875f), 1e-6);
        // Steep at both ends, flat near the middle, and never falling.
        float ends = f.getInterpolation(0.05f) - f.getInterpolation(0f);
        float middle = f.getInterpolation(0.55f) - f.getInterpolation(0.45f);
        assertTrue(ends > middle);
        assertTrue(f.getInterpolation(1f) - f.getInterpolation(0.95f) > middle);
        // 101 samples in steps of 0.01 must never decrease.
        for (int i = 0; i < 100; i++) {
            assertTrue(f.getInterpolation((i + 1) / 100f) >= f.getInterpolation(i / 100f));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void snackyTintsOnlyTheGivenDrawableAndMakesTransparentOnes() {
        // shared is loaded separately; after another instance is tinted, both shared and a fresh
        // load must still draw grey.
        Drawable shared = context.getDrawable(R.drawable.progress_bg_white);
        Drawable tinted = SnackyUtils.tintDrawable(context.getDrawable(R.drawable.progress_bg_white), Color.RED);
        assertEquals(Color.RED, centre(tinted));
        assertEquals(0xFFE0E0E0, centre(shared));
        assertEquals(0xFFE0E0E0, centre(context.getDrawable(R.drawable.progress_bg_white)));

        // The transparent drawable must report exactly the requested 30x20 size and contain only
        // transparent pixels.
        Drawable clear = SnackyUtils.makeTransparentDrawable(context, 30, 20);
        assertEquals(30, clear.getIntrinsicWidth());
        assertEquals(20, clear.getIntrinsicHeight());
        Bitmap pixels = ((BitmapDrawable) clear).getBitmap();
        for (int x = 0; x < 30; x++) {
            for (int y = 0; y < 20; y++) {
                assertEquals(Color.TRANSPARENT, pixels.getPixel(x, y));
            }
        }
    }

    private static int centre(Drawable d) {
        // The drawable fills a 40x20 bitmap, and (20, 10) is its centre.
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 40, 20);
        d.draw(new Canvas(b));
        return b.getPixel(20, 10);
    }
}
