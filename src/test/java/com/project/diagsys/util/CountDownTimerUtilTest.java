/*
 * Checks CountDownTimerUtil against a real Button on Robolectric's paused main looper, advancing
 * virtual time in steps. While counting, the button is disabled and shows the seconds left; when
 * the count ends, it is re-enabled and shows the prompt again. The second half lets the button be
 * garbage-collected mid-count, then runs the clock past the end so that the timer's later ticks
 * meet a missing button.
 */
package com.project.diagsys.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CountDownTimerUtilTest {

    @Test
    public void buttonIsDisabledShowingSecondsLeftThenReenabled() {
        Button button = new Button(RuntimeEnvironment.getApplication());
        new CountDownTimerUtil(button, 60_000, 1_000).start();

        // Runs the first tick, which fires at start with the full 60 seconds left.
        ShadowLooper.idleMainLooper();
        assertFalse(button.isEnabled());
        assertEquals("重新获取60秒", button.getText().toString());

        // Half of the 60 000 ms has passed, so the label shows 30 seconds.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertFalse(button.isEnabled());
        assertEquals("重新获取30秒", button.getText().toString());

        // At 60 s the count has ended: the button is enabled again and shows its original prompt.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());

        // A screen closed mid-count: its button is collected and the timer just stops.
        button = new Button(RuntimeEnvironment.getApplication());
        WeakReference<Button> closed = new WeakReference<>(button);
        new CountDownTimerUtil(button, 60_000, 1_000).start();
        button = null;
        // System.gc is only a request, so it is repeated up to 100 times until the weak reference
        // clears.
        for (int i = 0; i < 100 && closed.get() != null; i++) System.gc();
        assertNull(closed.get());
        // Runs all ticks and the finish past 60 s; the test passes if none of them throws with the
        // button gone.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
    }
}
