/*
 * Starts MainActivity with Bluetooth switched off and checks three start-up effects: the WebView
 * loads Constant.getBaseURL(), the activity's devCtrlJsInterface is registered on it under the
 * name "android", and the activity asks the user to turn Bluetooth on.
 */
package com.project.diagsys.view.implView;

import android.bluetooth.BluetoothAdapter;
import android.webkit.WebView;

import com.project.diagsys.R;
import com.project.diagsys.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void startShowsThePageWithTheBridgeAndAsksToTurnBluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals(Constant.getBaseURL(), shadowOf(webView).getLastLoadedUrl());
        assertSame(activity.devCtrlJsInterface, shadowOf(webView).getJavascriptInterface("android"));
        // Because the adapter is disabled, the next started activity is the system request to
        // enable Bluetooth.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
