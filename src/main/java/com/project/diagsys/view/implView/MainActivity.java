/*
 * Hosts the web page and routes traffic between it and the presenters through one main-thread
 * Handler; each message's what code selects the action. A new TestPressureProcessPresenter is made
 * for every connect request, and later cases read that presenter's result. uploadData fills the
 * public fields just before creating AnalyzePressurePresenter, which reads them back from this
 * activity. onCreate wires the WebView and its interface before starting the Bluetooth and version
 * checks.
 */
package com.project.diagsys.view.implView;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.project.diagsys.R;
import com.project.diagsys.application.MyApplication;
import com.project.diagsys.bean.PressureTestResult;
import com.project.diagsys.bean.User;
import com.project.diagsys.presenter.implPresenter.AnalyzePressurePresenter;
import com.project.diagsys.presenter.implPresenter.MainPresenter;
import com.project.diagsys.presenter.implPresenter.SpectrumPresenter;
import com.project.diagsys.presenter.implPresenter.TestPressureProcessPresenter;
import com.project.diagsys.util.Constant;
import com.project.diagsys.util.DevCtrlJsInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's only screen: the page in a WebView with DevCtrlJsInterface registered as "android".
 * Every page action and every presenter message lands in devCtrlJsHandler, which answers the page.
 */
public class MainActivity extends Activity {
    // Read by AnalyzePressurePresenter when the page asks for upload_data.
    public PressureTestResult result;
    /**
     * user, memberId, currentTime, timeDate, mMonth and mDay are set together in uploadData, so
     * they describe one upload. Until the first upload they stay null or zero.
     */
    public User user;
    public Long memberId;
    public long currentTime;
    public int bpAnalyzeResult;
    public String timeDate;
    public String mMonth;
    public String mDay;
    public DevCtrlJsInterface devCtrlJsInterface;

    private WebView webView;
    private ProgressBar downloadProgress;
    private MainPresenter mainPresenter;
    private TestPressureProcessPresenter testPressurePresenter;
    private SpectrumPresenter spectrumPresenter;
    /**
     * The last start or stop the page sent. It is kept so that frequency messages can tell the
     * page which mode produced them.
     */
    private String voiceState;

    /**
     * Bound to the main looper, so messages sent from other threads are handled on the UI thread,
     * where the WebView may be touched.
     */
    public final Handler devCtrlJsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x200:
                    if (testPressurePresenter != null) {
                        testPressurePresenter.clearHandler();
                    }
                    // Each connect request replaces the presenter, so every later case acts on the
                    // latest connection. Passing the handler itself lets that presenter send its
                    // events back here.
                    testPressurePresenter = new TestPressureProcessPresenter(MainActivity.this, this);
                    testPressurePresenter.initAndConnectBle();
                    break;
                case 0x201:
                    if (testPressurePresenter != null) {
                        testPressurePresenter.stopMeasureBlood();
                    }
                    break;
                case 0x203:
                    // iBleModel can be null before the presenter has set up Bluetooth, hence both
                    // checks.
                    if (testPressurePresenter != null && testPressurePresenter.iBleModel != null) {
                        testPressurePresenter.iBleModel.disConnectBle();
                    }
                    break;
                case 0x204:
                    // Without a finished measurement, the page's upload request is dropped with no
                    // reply.
                    if (testPressurePresenter != null && testPressurePresenter.result != null) {
                        // Bundle.getLong yields 0 when the memberId key is missing.
                        uploadData(msg.getData().getLong("memberId"));
                    }
                    break;
                case 0x205:
                    devCtrlJsInterface.SoftVersionRet();
                    break;
                case 0x206:
                    finish();
                    break;
                case 0x207:
                    voiceState = msg.getData().getString("voiceState");
                    // Any other value changes neither spectrum state, but it is still stored in
                    // voiceState and passed on with frequency data.
                    if ("start".equals(voiceState)) {
                        spectrumPresenter.AudioSpectrumStart();
                    } else if ("stop".equals(voiceState)) {
                        spectrumPresenter.AudioSpectrumStop();
                    }
                    break;
                case 0x320:
                    devCtrlJsInterface.preLogin(MainActivity.this, mainPresenter);
                    break;
                // The codes from here on are written in decimal, unlike the hex ones above: 769 is
                // 0x301, 784 is 0x310 and 514 is 0x202.
                case 769:
                    devCtrlJsInterface.SendStartMeasure();
                    break;
                case 770:
                    devCtrlJsInterface.SendStopMeasure();
                    break;
                case 771:
                    // Unlike 0x204, this case has no null check, so it relies on the message
                    // coming from an existing presenter.
                    devCtrlJsInterface.SendBPDate(testPressurePresenter.result);
                    break;
                case 772:
                    devCtrlJsInterface.SendBleConnectState(false);
                    break;
                case 773:
                    devCtrlJsInterface.SendBleConnectState(true);
                    break;
                case 774:
                    // When keys are missing from the bundle, getInt gives 0 and getDoubleArray
                    // gives null, and those values are passed to the page unchanged.
                    devCtrlJsInterface.SendTempData(msg.getData().getInt("realtime_temp"));
                    break;
                case 775:
                    devCtrlJsInterface.SendRealtimePreHR(msg.getData().getDoubleArray("realtime_pre_hr"));
                    break;
                case 784:
                    devCtrlJsInterface.SendVoltData(msg.getData().getDoubleArray("realtime_voltage"));
                    break;
                case 785:
                    // voiceState is null until the page first sends 0x207.
                    devCtrlJsInterface.SendFrequencyData(voiceState, msg.getData().getInt("frequency"));
                    break;
                case 514:
                    devCtrlJsInterface.DeviceIdRet(msg.getData().getInt("device_id"));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.web_view);
        downloadProgress = findViewById(R.id.download_progress);
        // JavaScript must be on before the page loads, or the page script cannot call the
        // interface.
        webView.getSettings().setJavaScriptEnabled(true);
        // The interface is given this activity's handler, so page calls arrive in handleMessage
        // above.
        devCtrlJsInterface = DevCtrlJsInterface.getInstance(devCtrlJsHandler);
        devCtrlJsInterface.setWebView(webView);
        // Objects added with addJavascriptInterface become visible to page script only on the next
        // load. Adding it before loadUrl puts "android" in the first page.
        webView.addJavascriptInterface(devCtrlJsInterface, "android");
        // The page comes from the same base URL that ServiceGenerator uses for the API.
        webView.loadUrl(Constant.getBaseURL());

        spectrumPresenter = new SpectrumPresenter(devCtrlJsHandler);
        mainPresenter = new MainPresenter(this);
        mainPresenter.checkBleState(0);
        mainPresenter.checkVersion();
    }

    /** Fills what AnalyzePressurePresenter reads, from the last measurement and the clock. */
    private void uploadData(long memberId) {
        result = testPressurePresenter.result;
        user = MyApplication.getLoginUser();
        this.memberId = memberId;
        // One timestamp feeds all three formats, so the date, month and day cannot straddle
        // midnight.
        currentTime = System.currentTimeMillis();
        Date now = new Date(currentTime);
        timeDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(now);
        mMonth = new SimpleDateFormat("MM", Locale.getDefault()).format(now);
        mDay = new SimpleDateFormat("dd", Locale.getDefault()).format(now);
        // Created last because the presenter reads the fields set above.
        new AnalyzePressurePresenter(this).restoreSurvey();
    }

    /** Download progress from 0 to 1; 2 means the download is done. */
    public void setBnpProgress(float progress) {
        // Using >= rather than == means any value from 2 up hides the bar.
        if (progress >= 2) {
            downloadProgress.setVisibility(View.GONE);
        } else {
            downloadProgress.setVisibility(View.VISIBLE);
            // 0.37 becomes 37. The cast truncates, so 0.999 shows 99 until the 2 arrives.
            downloadProgress.setProgress((int) (progress * 100));
        }
    }

    /** Asks whether to download the newer version the server offers. */
    public void showDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.update_title)
                .setMessage(R.string.update_message)
                .setPositiveButton(R.string.update_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // loadApk runs only on the positive answer; the negative button just
                        // closes the dialog.
                        mainPresenter.loadApk();
                    }
                })
                .setNegativeButton(R.string.update_no, null)
                .show();
    }

    /** Bluetooth is off: asks the user to turn it on. */
    public void whenBleClosed() {
        // startActivity, not startActivityForResult, so the user's answer is not reported back
        // here.
        startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    @Override
    protected void onDestroy() {
        if (testPressurePresenter != null) {
            // Released before mainPresenter and before super, while the activity is still fully
            // alive.
            testPressurePresenter.clearHandler();
        }
        mainPresenter.onDestory();
        super.onDestroy();
    }
}
