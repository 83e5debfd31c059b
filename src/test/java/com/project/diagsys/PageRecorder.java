/*
 * Records every javascript: URL in a static list that lasts across tests, so tests must clear
 * calls between cases. reply searches that list newest first. waitFor idles the main looper so
 * that posted Handler messages, and the page replies they produce, get processed.
 */
package com.project.diagsys;

import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: a WebView shadow that keeps every javascript: call the app makes, since
 * ShadowWebView shows only the last one; and a bounded wait that runs the main looper.
 */
@Implements(WebView.class)
public class PageRecorder extends ShadowWebView {
    public static final List<String> calls = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // Calling super keeps ShadowWebView's own last-URL tracking working.
        super.loadUrl(url);
        if (url.startsWith("javascript:")) {
            calls.add(url);
        }
    }

    /** The last reply to the page whose text holds the given fragment, or null. */
    public static String reply(String fragment) {
        // Searching newest first means a reply sent several times returns its latest form.
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).contains(fragment)) {
                return calls.get(i);
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 1000 rounds of 10 ms give the ten seconds. idle runs pending main-thread work, such as
        // Handler messages, between checks.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more so that a condition met in the last round still passes.
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }
}
