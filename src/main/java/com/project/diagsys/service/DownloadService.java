/*
 * A bound service whose download begins only when a listener is set, on its own thread. onBind
 * stores the URL, setOnProgressListener launches download, and download streams the body to a
 * fixed file while report posts each fraction to the main thread. Once the body is fully written,
 * download records the path and hands the file to install. install registers a receiver for the
 * installer's status broadcast, copies the APK into a new installer session and commits it with a
 * PendingIntent aimed at that receiver. url and the listener are the state shared between the
 * binder side, the worker thread and the main thread.
 */
package com.project.diagsys.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.project.diagsys.util.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the APK named by the "download_url" extra of the binding into app storage, reports
 * the progress from 0 to 1 and then 2 to its listener on the main thread, keeps the file's path in
 * the shared preferences and offers the APK to the package installer.
 */
public class DownloadService extends Service {
    /**
     * Ties the commit's status broadcast to the receiver registered in install, so both places
     * must use this same string.
     */
    private static final String ACTION_INSTALL_STATUS = "com.project.diagsys.INSTALL_STATUS";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because it is written by the caller of the setter and read inside runnables that
     * the download thread posts.
     */
    private volatile OnProgressListener onProgressListener;
    /**
     * Set in onBind and read by the thread that setOnProgressListener starts, so binding must come
     * first.
     */
    private String url;

    public interface OnProgressListener {
        void onProgress(float progress);
    }

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    /** Starts the download once someone listens for its progress. */
    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
        // Every call starts its own download thread over the same target file, so call it once per
        // binding.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        }, "download").start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        url = intent.getStringExtra("download_url");
        return new DownloadBinder();
    }

    private void download(String url) {
        // A fixed path under app-private files, so each download overwrites the previous
        // update.apk.
        File apk = new File(new File(getFilesDir(), "download"), "update.apk");
        // The result is ignored. If the folder cannot be made, FileOutputStream throws an
        // IOException, which the outer catch logs.
        apk.getParentFile().mkdirs();
        // try-with-resources closes the response on every path, including the early return below.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            // A non-2xx reply or a missing body is only logged. No path is stored and no progress,
            // not even 2, reaches the listener.
            if (!response.isSuccessful() || body == null) {
                Log.e("download", "download failed: " + response.code());
                return;
            }
            // contentLength is -1 when the server sends no length. In that case the total > 0
            // guard below posts no fractions, and only the final 2 is reported.
            long total = body.contentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apk)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // For example, 4096 of 16384 bytes reports 0.25.
                        report((float) done / total);
                    }
                }
            }
            getSharedPreferences(Constant.SP_NAME, MODE_PRIVATE).edit()
                    .putString(Constant.SP_DOWNLOAD_PATH, apk.getAbsolutePath()).apply();
            // 2 lies outside the 0 to 1 range and marks completion; MainActivity.setBnpProgress
            // hides its bar for any value of 2 or more.
            report(2);
            install(apk);
        } catch (IOException e) {
            Log.e("download", "download failed", e);
        }
    }

    private void report(final float progress) {
        // Posting keeps the listener on the main thread. The field is read when the runnable runs,
        // so a listener swapped in later receives the updates that follow.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onProgressListener != null) {
                    onProgressListener.onProgress(progress);
                }
            }
        });
    }

    /**
     * Writes the APK into a package installer session; the installer's answer that the user must
     * confirm opens its confirmation screen.
     */
    private void install(File apk) throws IOException {
        // Registered on the application context, so it can still receive the installer's answer
        // after this service is unbound.
        getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The installer includes EXTRA_INTENT when the user must confirm. Broadcasts
                // without it are ignored here.
                Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (confirm != null) {
                    // NEW_TASK is needed because the start comes from a receiver's context, not
                    // from an activity.
                    context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }, new IntentFilter(ACTION_INSTALL_STATUS), Context.RECEIVER_NOT_EXPORTED);
        PackageInstaller installer = getPackageManager().getPackageInstaller();
        // A full-install session replaces the whole app package with the APK written into it.
        int sessionId = installer.createSession(
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
        try (PackageInstaller.Session session = installer.openSession(sessionId)) {
            // The declared length tells the installer how many bytes to expect. The name only
            // labels this entry within the session.
            try (OutputStream out = session.openWrite("update.apk", 0, apk.length());
                 InputStream in = new FileInputStream(apk)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                // fsync pushes the written bytes to storage before commit.
                session.fsync(out);
            }
            Intent status = new Intent(ACTION_INSTALL_STATUS).setPackage(getPackageName());
            // Using sessionId as the request code keeps the PendingIntents of different sessions
            // apart. FLAG_MUTABLE lets the installer add its status extras, such as EXTRA_INTENT.
            session.commit(PendingIntent.getBroadcast(this, sessionId, status,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());
        }
    }
}
