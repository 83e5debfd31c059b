package com.project.diagsys.view.implView;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInstaller;
import android.view.View;
import android.widget.ProgressBar;

import com.project.diagsys.PageRecorder;
import com.project.diagsys.R;
import com.project.diagsys.server.StandInServer;
import com.project.diagsys.util.Constant;
import com.project.diagsys.util.ServiceGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("diagsys.outerUrl", server.url());
        ServiceGenerator.UpdateUrl();
    }

    @After
    public void tearDown() {
        server.stop();
        System.setProperty("diagsys.outerUrl", "http://127.0.0.1:9/");
        // The download URL property is set only in the first test, so it is reset here as well.
        System.setProperty("diagsys.apkUrl", "http://127.0.0.1:9/apk/download");
        ServiceGenerator.UpdateUrl();
    }

    @Test
    public void newerVersionIsDownloadedWithProgressOnYes() throws Exception {
        // Random bytes from a fixed seed of 1, large enough to produce several progress steps; the
        // saved file is later compared byte for byte.
        byte[] apk = new byte[200_000];
        new java.util.Random(1).nextBytes(apk);
        server.setApk(apk);
        server.setNewestVersion("9.9.9", "newer");
        // The APK URL must be set before the activity starts, because the update check is
        // triggered by starting it.
        System.setProperty("diagsys.apkUrl", server.apkUrl());
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProgressBar bar = activity.findViewById(R.id.download_progress);
        // The package manager makes its installer lazily and unguarded: made here, before the
        // download thread asks for it, the service and this test share one installer.
        PackageInstaller installer = app.getPackageManager().getPackageInstaller();

        PageRecorder.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The presenter unbinds DownloadService when the download ends, so an unbound connection
        // marks the end.
        PageRecorder.waitFor(() -> !shadowOf(app).getUnboundServiceConnections().isEmpty());

        // Only MainPresenter's own binding creates DownloadService: the bar went up to 100 % before
        // the end (2) hid it and the presenter unbound; the APK went to the package installer.
        assertEquals(100, bar.getProgress());
        assertEquals(View.GONE, bar.getVisibility());
        // The download path is stored in shared preferences; a missing entry would give null and
        // fail at new File.
        String path = app.getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE)
                .getString(Constant.SP_DOWNLOAD_PATH, null);
        assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
        // The install is seen as complete once the shared installer has a session and an
        // INSTALL_STATUS broadcast has been sent.
        PageRecorder.waitFor(() -> !installer.getAllSessions().isEmpty() && shadowOf(app).getBroadcastIntents()
                .stream().anyMatch(i -> "com.project.diagsys.INSTALL_STATUS".equals(i.getAction())));
    }

    @Test
    public void sameVersionAsksNothing() throws Exception {
        server.setNewestVersion("1.0.0", "same");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Idles the main looper about 100 times, 20 ms apart, giving the version check roughly two
        // seconds of real time to come back before concluding that no dialog appeared.
        for (int i = 0; i < 100; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
