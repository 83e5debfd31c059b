/*
 * Renders MySeekBar and ProgressView into ARGB bitmaps under native graphics and checks pixel
 * colours at chosen points. render measures the view exactly, lays it out at the origin and draws
 * it; draw only redraws, for use after a state change. span finds how far a colour reaches across
 * one row, darkOffLine reports any opaque pixel away from the line band, and animations counts
 * live animator callbacks through reflection.
 */
package com.project.diagsys.ui;

import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.AnimationHandler;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.project.diagsys.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

// Nine-patch chunks and drawn pixels are real only in native graphics.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawnWidgetsTest {
    /**
     * These are exact ARGB values; span matches only exact colours, so blended edge pixels drop
     * out, and the bounds checks allow 2 px for that.
     */
    private static final int GREY = 0xFFE0E0E0, GREEN = 0xFF43A047;
    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap render(View v, int w, int h) {
        v.measure(makeMeasureSpec(w, EXACTLY), makeMeasureSpec(h, EXACTLY));
        v.layout(0, 0, w, h);
        return draw(v);
    }

    private static Bitmap draw(View v) {
        // The bitmap takes the laid-out size, so the view must be laid out before draw is called.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** First and last x of row y in exactly this color. */
    private static int[] span(Bitmap b, int y, int color) {
        // -1 is returned when the colour does not appear in the row.
        int first = -1, last = -1;
        for (int x = 0; x < b.getWidth(); x++) {
            if (b.getPixel(x, y) == color) {
                if (first < 0) first = x;
                last = x;
            }
        }
        return new int[] {first, last};
    }

    @Test
    public void seekBarDrawsBarsAndTicksAndSetDataMovesForeground() {
        // 500x200: bar rows 0..99 spanning x 50..449 (scale 2 px per unit), ticks rows 0..59.
        MySeekBar bar = new MySeekBar(context);
        Bitmap b = render(bar, 500, 200);
        // x 20 lies left of the bar's start at 50, so nothing is drawn there.
        assertEquals(Color.TRANSPARENT, b.getPixel(20, 80));
        assertEquals(GREY, b.getPixel(60, 80));
        assertEquals(GREY, b.getPixel(440, 80));
        int[] fg = span(b, 80, GREEN);            // default 45..127: 90+40 .. 254+63
        assertEquals(130, fg[0], 2);
        assertEquals(316, fg[1], 2);
        assertEquals(Color.BLACK, b.getPixel(220, 30)); // tick at 85
        assertEquals(Color.BLACK, b.getPixel(320, 30)); // tick at 135

        bar.setData(100, 180);
        b = draw(bar);
        fg = span(b, 80, GREEN);                  // 200+40 .. 360+63
        assertEquals(240, fg[0], 2);
        assertEquals(422, fg[1], 2);
        // x 200 lies left of the new foreground start at 240, so it shows grey again and no green
        // is left behind from the old range.
        assertEquals(GREY, b.getPixel(200, 80));

        MySeekBar wrapped = new MySeekBar(context); // wrap_content: fills what the parent allows
        // The specs are AT_MOST but the layout is the full 500x200, so a grey pixel at (60, 80)
        // shows the bar measured itself to a size that can be drawn.
        wrapped.measure(makeMeasureSpec(500, AT_MOST), makeMeasureSpec(200, AT_MOST));
        wrapped.layout(0, 0, 500, 200);
        assertEquals(GREY, draw(wrapped).getPixel(60, 80));
    }

    @Test
    public void progressViewDrawsStyledBitmapAndAnimatesLine() {
        // Paused: frames come only as the clock moves, not all at once on idle.
        ShadowChoreographer.setPaused(true);
        ProgressView v = new ProgressView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.progressBitmap, "@drawable/progress_fg_new").build());
        Bitmap start = render(v, 600, 300);
        // The styled bitmap is drawn at the view's own corner, so (4, 4) is green.
        assertEquals(GREEN, start.getPixel(4, 4));
        assertFalse(darkOffLine(start));          // offset 0: flat line on y = 200

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);  // first frame starts the animation clock
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);  // a second in: offset = width / 3
        Bitmap later = draw(v);
        assertTrue(darkOffLine(later));

        // Laid out again away from the parent's corner: one animation still, the bitmap at its own corner.
        int running = animations();
        v.layout(100, 50, 700, 350);
        assertEquals(running, animations());
        assertEquals(GREEN, draw(v).getPixel(4, 4));
        // Without the styled bitmap only the line is drawn.
        assertFalse(darkOffLine(render(new ProgressView(context), 600, 300)));
    }

    private static int animations() {
        // Removed entries stay in the list as nulls, which is why only non-null callbacks are
        // counted.
        Object handler = ReflectionHelpers.callStaticMethod(AnimationHandler.class, "getInstance");
        List<?> callbacks = ReflectionHelpers.getField(handler, "mAnimationCallbacks");
        return (int) callbacks.stream().filter(Objects::nonNull).count();
    }

    private static boolean darkOffLine(Bitmap b) {
        for (int y = 0; y < b.getHeight(); y++) {
            // Rows within 2 px of y = 200 are the line's own band and are skipped.
            if (Math.abs(y - 200) <= 2) continue;
            for (int x = 20; x < b.getWidth(); x++) {
                // An alpha above 128 counts as a drawn pixel, whatever its colour.
                if (Color.alpha(b.getPixel(x, y)) > 128) return true;
            }
        }
        return false;
    }
}
