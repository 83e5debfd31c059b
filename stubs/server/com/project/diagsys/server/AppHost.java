/*
 * The app's host here, run by the README's start command (mvn -q test -Dtest=AppHost): Robolectric
 * starts MyApplication and MainActivity from the manifest, with the server stand-in on loopback (the
 * server calls and the update's APK point at it), and this prints the page the app loaded, the bridge
 * it registered and the page's answer to one action.
 */
package com.project.diagsys.server;

import android.os.Looper;
import android.webkit.WebView;

import com.project.diagsys.R;
import com.project.diagsys.util.ServiceGenerator;
import com.project.diagsys.view.implView.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            System.setProperty("diagsys.outerUrl", server.url());
            System.setProperty("diagsys.apkUrl", server.apkUrl());
            ServiceGenerator.UpdateUrl();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            WebView webView = activity.findViewById(R.id.web_view);
            System.out.println("server stand-in: " + server.url());
            System.out.println("page loaded: " + shadowOf(webView).getLastLoadedUrl());
            System.out.println("bridge \"android\": " + shadowOf(webView).getJavascriptInterface("android"));
            activity.devCtrlJsInterface.OnMessage("{\"action\":\"soft_version\"}");
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("page answered: " + shadowOf(webView).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }
}
