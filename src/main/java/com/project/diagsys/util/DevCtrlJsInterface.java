/*
 * Bridges a WebView page and native device control by passing JSON messages in both directions.
 * The page calls OnMessage, which parses the JSON into a UserActionJS and turns it into what-codes
 * posted to a shared Handler. The Send and Ret methods go the other way: each fills a
 * UserActionJS, serializes it with Gson and runs jsOnMessage in the page through the shared
 * WebView. preLogin starts a chain: RichAuth pre-login, then the one-tap login page built in
 * getToken, then a phone-number request. Every outcome of that chain is reported to the page's
 * getToken function as a JSON map with a code.
 */
package com.project.diagsys.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.project.diagsys.R;
import com.project.diagsys.application.MyApplication;
import com.project.diagsys.bean.BpResult;
import com.project.diagsys.bean.PhoneNumberNetForTencent;
import com.project.diagsys.bean.PressureTestResult;
import com.project.diagsys.presenter.IMainPresenter;
import com.project.diagsys.view.implView.MainActivity;
import com.rich.oauth.callback.PreLoginCallback;
import com.rich.oauth.callback.TokenCallback;
import com.rich.oauth.core.RichAuth;
import com.rich.oauth.core.UIConfigBuild;
import com.rich.oauth.util.RichLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Used as a process-wide instance, so the Handler and WebView it talks to are static and set by
 * whichever caller supplied them last.
 */
public class DevCtrlJsInterface {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static DevCtrlJsInterface instance = null;
    /**
     * Receives every command parsed from the page, so commands are lost or fail if getInstance was
     * never given a handler.
     */
    private static volatile Handler devCtrlJsHandler;
    /**
     * Target of every outgoing jsOnMessage and getToken call, so setWebView must run before any
     * Send or Ret method.
     */
    private static volatile WebView webView = null;
    /**
     * Reused for every getToken reply and cleared before each one, so keys from an earlier reply
     * are never carried over.
     */
    final Map<String, String> map = new HashMap<String, String>();


    /**
     * Creates the instance on the first call and replaces the handler only when a non-null one is
     * passed, so getInstance(null) keeps the handler set earlier.
     */
    public static DevCtrlJsInterface getInstance(Handler handler) {
        if (null == instance) {
            instance = new DevCtrlJsInterface();
        }
        if (handler != null){
            devCtrlJsHandler = handler;
        }
        return instance;
    }

    /**
     * Although written through this, the field is static, so the WebView set here is shared by all
     * callers.
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    //接收页面发送的指令
    @JavascriptInterface
    public void OnMessage(final String msg) {
        //JsToAndroid
        Log.i("JsTag","OnMessage:"+msg);
        Gson gson = new Gson();
        // deviceType and action are checked separately below, so one message can both switch the
        // device and issue a command.
        UserActionJS userAction = gson.fromJson(msg, UserActionJS.class);
        if (userAction.getDeviceType() != null) {
            if (userAction.getDeviceType().equals("bp_meter")) {
                // A device is already held and its name prefix differs, so 0x203 is posted before
                // the name changes; for example, a name starting "JLY" plus a bp_meter message
                // posts 0x203 and then sets "MXY". With no device, only the name is set.
                if (MyApplication.getDevice() != null && !"MXY".equals(MyApplication.getDeviceName().substring(0, 3))){
                    devCtrlJsHandler.sendEmptyMessage(0x203);
                }
                MyApplication.setDeviceName("MXY");
            } else if (userAction.getDeviceType().equals("meridian")) {
                // Same switch as above in the other direction: a held device whose name does not
                // start with "JLY" gets 0x203 first.
                if (MyApplication.getDevice() != null && !"JLY".equals(MyApplication.getDeviceName().substring(0, 3))){
                    devCtrlJsHandler.sendEmptyMessage(0x203);
                }
                MyApplication.setDeviceName("JLY");
            }
        }

        // The action strings are all distinct, so at most one branch matches even though most are
        // separate if statements.
        if (userAction.getAction() != null) {
            if (userAction.getAction().equals("start_measure")) {
                devCtrlJsHandler.sendEmptyMessage(0x200);
            } else if (userAction.getAction().equals("stop_measure")) {
                devCtrlJsHandler.sendEmptyMessage(0x201);
            }

            if (userAction.getAction().equals("disconnect_ble")) {
                devCtrlJsHandler.sendEmptyMessage(0x203);
            }

            if (userAction.getAction().equals("upload_data")) {
                // Unlike the other commands, upload_data needs a parameter, so it is sent as a
                // full Message with the member id in a Bundle under "memberId".
                final Message msg0 = Message.obtain();
                msg0.what = 0x204;
                final Bundle bundle = new Bundle();
                bundle.putLong("memberId",userAction.getMemberId());
                msg0.setData(bundle);
                devCtrlJsHandler.sendMessage(msg0);
            }

            if (userAction.getAction().equals("audio_spectrum")) {
                // audio_spectrum carries the page's voiceState string in the Bundle under the key
                // "voiceState".
                final Message msg0 = Message.obtain();
                msg0.what = 0x207;
                final Bundle bundle = new Bundle();
                bundle.putString("voiceState",userAction.getVoiceState());
                msg0.setData(bundle);
                devCtrlJsHandler.sendMessage(msg0);
            }

            if (userAction.getAction().equals("soft_version")) {
                devCtrlJsHandler.sendEmptyMessage(0x205);
            }
            if (userAction.getAction().equals("pre_login")) {
                devCtrlJsHandler.sendEmptyMessage(0x320);
            }
            if (userAction.getAction().equals("soft_exit")) {
                devCtrlJsHandler.sendEmptyMessage(0x206);
            }
        }
    }

    public void SendStartMeasure() {
        Gson gson = new Gson();
        UserActionJS msg = new UserActionJS();
        // The device type comes from the first three characters of the current device name. A name
        // matching neither prefix leaves deviceType unset in the JSON.
        if ("MXY".equals(MyApplication.getDeviceName().substring(0, 3))){
            msg.setDeviceType("bp_meter");
        }else if ("JLY".equals(MyApplication.getDeviceName().substring(0, 3))){
            msg.setDeviceType("meridian");
            // Only the JLY start message carries a device vId; the stop message does not.
            msg.setDeviceVId("JLY-01");
        }
        msg.setAction("start_measure");
        msg.setDeviceState("start");
        String data = gson.toJson(msg);
        // The JSON is placed inside a single-quoted JavaScript string and run through a
        // javascript: URL, so the page's jsOnMessage receives it as text.
        webView.loadUrl("javascript: jsOnMessage('" + data + "')");
    }

    public void SendStopMeasure() {
        Gson gson = new Gson();
        UserActionJS msg = new UserActionJS();
        if ("MXY".equals(MyApplication.getDeviceName().substring(0, 3))){
            msg.setDeviceType("bp_meter");
        }else if ("JLY".equals(MyApplication.getDeviceName().substring(0, 3))){
            msg.setDeviceType("meridian");
        }
        msg.setAction("stop_measure");
        msg.setDeviceState("stop");
        String data = gson.toJson(msg);
        webView.loadUrl("javascript: jsOnMessage('" + data + "')");
    }

    /**
     * Reports link state with action isDeviceConnect and no device type.
     */
    public void SendBleConnectState(boolean isconnect) {
        Gson gson = new Gson();
        UserActionJS msg = new UserActionJS();
        msg.setAction("isDeviceConnect");
        msg.setIsDeviceConnect(isconnect);
        String data = gson.toJson(msg);
        webView.loadUrl("javascript: jsOnMessage('" + data + "')");
    }

    /**
     * Maps the result's low pressure to DBP and its high pressure to SBP, and adds the heart rate,
     * under action measure_data_back.
     */
    public void SendBPDate(PressureTestResult pressureTestResult) {
        Gson gson = new Gson();
        UserActionJS msg = new UserActionJS();
        int DBP = pressureTestResult.getLowPre();
        int SBP = pressureTestResult.getHighPre();
        int HeartRate = pressureTestResult.getHeartRate();
        msg.setAction("measure_data_back");
        msg.setDBP(DBP);
        msg.setSBP(SBP);
        msg.setHeartrate(HeartRate);
        String data = gson.toJson(msg);
        webView.loadUrl("javascript: jsOnMessage('" + data + "')");
    }

    /**
     * Expects at least two values: index 0 is the pressure and index 1 the heart rate, cut to an
     * int. For example {120.5, 72.9} sends pressure 120.5 and heartrate 72.
     */
    public void SendRealtimePreHR(double[] bp_and_hr) {
        Gson gson = new Gson();
        UserActionJS msg = new UserActionJS();
        msg.setDeviceType("bp_meter");
        msg.setAction("realtime_pre_hr_back");
        msg.setPressure(bp_and_hr[0]);
        msg.setHeartrate((int) bp_and_hr[1]);
        String data = gson.toJson(msg);
        webView.loadUrl("javascript: jsOnMessage('" + data + "')");
    }

    public void SendTempData(int temp) {
        Gson gson = new Gson();
        UserActionJS msg = new UserActionJS();
        msg.setDeviceType("bp_meter");
        msg.setAction("measure_temp_back");
        msg.setTemperature(temp);
        String data = gson.toJson(msg);
        webView.loadUrl("javascript: jsOnMessage('" + data + "')");
    }

    /**
     * Expects three values: index 0 is cast to an int channel, index 1 is the impedance and index
     * 2 the phase.
     */
    public void SendVoltData(double[] realTimeVoltage) {
        Gson gson = new Gson();
        UserActionJS msg = new UserActionJS();
        msg.setDeviceType("meridian");
        msg.setAction("volt_back");
        msg.setChannel((int) realTimeVoltage[0]);
        msg.setImpedance(realTimeVoltage[1]);
        msg.setPhase(realTimeVoltage[2]);
        String data = gson.toJson(msg);
        webView.loadUrl("javascript: jsOnMessage('" + data + "')");
    }

    /**
     * Answers the page's upload_data command with the result object and the time value passed in.
     */
    public void UploadDataRet(BpResult bpResult,long time) {
        Gson gson = new Gson();
        UserActionJS msg = new UserActionJS();
        msg.setAction("upload_data");
        msg.setTime(time);
        msg.setBpResult(bpResult);
        String data = gson.toJson(msg);
        webView.loadUrl("javascript: jsOnMessage('" + data + "')");
    }

    public void SendFrequencyData(String voiceState,int frequency) {
        Gson gson = new Gson();
        UserActionJS msg = new UserActionJS();
        msg.setAction("audio_spectrum");
        msg.setVoiceState(voiceState);
        msg.setFrequency(frequency);
        String data = gson.toJson(msg);
        webView.loadUrl("javascript: jsOnMessage('" + data + "')");
    }

    /**
     * Answers soft_version with the version string that APPUtil reads from the application
     * context.
     */
    public void SoftVersionRet() {
        Gson gson = new Gson();
        UserActionJS msg = new UserActionJS();
        msg.setAction("soft_version");
        msg.setSoft_version(APPUtil.getStringVersionCode(MyApplication.getContext()));
        String data = gson.toJson(msg);
        webView.loadUrl("javascript: jsOnMessage('" + data + "')");
    }

    public void DeviceIdRet(int deviceId) {
        Gson gson = new Gson();
        UserActionJS msg = new UserActionJS();
        msg.setAction("device_id");
        msg.setDeviceId(deviceId);
        String data = gson.toJson(msg);
        webView.loadUrl("javascript: jsOnMessage('" + data + "')");
    }

    /**
     * On pre-login success the chain goes on to getToken. On failure the page's getToken receives
     * code 10001 and the error text "error"; the failure message s is not passed on.
     */
    public void preLogin(final MainActivity activity, final IMainPresenter iMainPresenter) {
        RichAuth.getInstance().preLogin(activity, new PreLoginCallback() {
            @Override
            public void onPreLoginSuccess() {
                getToken(activity, iMainPresenter);
            }

            @Override
            public void onPreLoginFailure(String s) {
                map.clear();
                map.put("code", "10001");
                map.put("error", "error");
                webView.loadUrl("javascript: getToken('" + new Gson().toJson(map) + "')");
            }
        });
    }

    /**
     * Builds the custom content of the login page. The return icon and the other-way view both
     * close the page the same way.
     */
    private View getContentView(Context context,int contentView) {
        // 声明一个RelativeLayout.LayoutParams，RelativeLayout的参数设置
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // 声明最底层的RelativeLayout，并设置参数
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(lp);

        // 参数1-contentView:需要加载的xml文件
        // 参数2-viewGroup：提供布局参数的父布局
        // 参数3-attachToRoot：false，不附加到父布局
        RelativeLayout content = (RelativeLayout) LayoutInflater.from(context).inflate(contentView, relativeLayout, false);
        // 获取上述声明xml文件的标题栏控件并设置监听
        ImageView cmcc_ouath_navi_return = content.findViewById(R.id.cmcc_ouath_navi_return);
        cmcc_ouath_navi_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RichLogUtil.e("退出页面");
                RichAuth.getInstance().closeOauthPage();
            }
        });
        TextView cmcc_ouath_state_text  = content.findViewById(R.id.cmcc_ouath_state_text);
        // 获取运营商
        String operatorType = RichAuth.getInstance().getOperatorType(context);
        // Sets a provider notice for operator type codes "1", "2" and "3". Any other value leaves
        // the layout's default text.
        switch (operatorType) {
            case "1":
                cmcc_ouath_state_text.setText("手机认证服务由中国移动提供");
                break;
            case "2":
                cmcc_ouath_state_text.setText("手机认证服务由中国联通提供");
                break;
            case "3":
                cmcc_ouath_state_text.setText("手机认证服务由中国电信提供");
                break;
            default:
                break;
        }
        View cmcc_ouath_other_way = content.findViewById(R.id.cmcc_ouath_other_way);
        cmcc_ouath_other_way.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RichLogUtil.e("退出页面");
                RichAuth.getInstance().closeOauthPage();
            }
        });
        return content;
    }

    /**
     * Every builder setting must be applied before builder.build() is passed to login below; the
     * config is not read again after that.
     */
    private void getToken(final MainActivity activity, final IMainPresenter iMainPresenter) {
        UIConfigBuild.Builder builder = new UIConfigBuild.Builder();

        // Uses the custom content from getContentView, so its close handlers apply to this login
        // page.
        builder.setAuthContentView(getContentView(activity, R.layout.oauth_root_view2));

        // 授权页状态栏设置
        builder.setStatusBar(Color.TRANSPARENT,true);
        builder.setNumberColor(0xff2f305f);

        // 手机号栏字体大小与偏移
        builder.setNumberSize(28, true);
        builder.setNumberOffsetX(0);
        builder.setNumFieldOffsetY(100);

        // 登录按钮区域
        // 一般模式登陆按钮，通过不同登陆按钮背景 Drawable 资源设置按钮选中不选设置
        builder.setLoginBtnBg(R.drawable.login_butoon_tat);
        // 一般模式，登录按钮文本，按钮文字大小、是否采用粗体
        builder.setLoginBtnText("本机号码一键登录");
        builder.setLoginBtnTextSize(15);
        builder.setLoginBtnTextBold(false);
        builder.setLoginBtnWidth(200);
        builder.setLoginBtnHight(30);
        builder.setLoginBtnTextColor(Color.WHITE);

        // 一般模式，登录按钮offsetY偏移
        builder.setLogBtnOffsetY_B(220);
        builder.setLogBtnOffsetY(220);
        builder.setLogBtnMarginLeft(320);




        // 隐私栏
        // 初始复选框选择状态
        builder.setProtocolSelected(false);
        builder.setPrivacyContentText("阅读并同意$$运营商条款$$");
        builder.setPrivacyColor(0xff0085d0, 0xff666666);
        builder.setPrivacyOffsetY(35);
        builder.setPrivacyOffsetY_B(35);
        builder.setPrivacyMarginLeft(20);
        builder.setPrivacyMarginRight(30);
        // 隐私栏文字大小
        builder.setPrivacyTextSize(12);
        builder.setClauseBaseColor(0xff666666);
        builder.setClauseColor(0xff0085d0);
        builder.setIsGravityCenter(false);
        builder.setCheckBoxLocation(1);
        builder.setCheckBoxImageWidth(20);
        builder.setCheckBoxImageheight(20);

        // 隐私协议页面标题栏相关
        builder.setPrivacyNavBgColor(Color.GREEN);
        builder.setPrivacyNavTextColor(Color.BLUE);
        // 标题栏文字大小
        builder.setPrivacyNavTextSize(15);

        // 弹窗模式是否开启
        builder.setAuthPageWindowMode(false).
                // 弹窗模式宽度dp
                        setAuthPageWindowWith(300)
                // 弹窗模式高度dp
                .setAuthPageWindowHight(300)
                // 弹窗模式下居中模式x偏移
                .setAuthPageWindowOffsetX(0)
                // 弹窗模式下居中模式y偏移
                .setAuthPageWindowOffsetY(0)
                // 弹窗模式下弹窗主题Id(theme中Dialog相关样式设置具体弹窗效果)
                .setAuthPageWindowThemeId(R.style.loginDialog)
                // 弹窗模式下，不使能居中模式，监听屏幕高度变化动态设置底部偏移量，此属性类似弹起
                .setAuthPageWindowBottom(0);


        // 设置授权页进入动画()
        builder.setAuthPageActIn("in_activity", "out_activity");


        // 设置授权页退出动画()
        builder.setAuthPageActOut("in_activity", "out_activity");

        // 用户点击授权页"otherWayTv"或按键盘返回键时是否自动关闭授权页
        builder.setAutoClosAuthPage(true);
        // A token success goes on to the phone lookup; a token failure answers the page with code
        // 10001, like a pre-login failure.
        RichAuth.getInstance().login(activity, new TokenCallback() {
            @Override
            public void onTokenSuccessResult(String token, String openId) {
                getPhoneNumberFromTencent(token, openId, activity, iMainPresenter);
            }

            @Override
            public void onOtherLoginWayResult() {
            }

            @Override
            public void onTokenFailureResult(String s) {
                map.clear();
                map.put("code", "10001");
                map.put("error", "error");
                webView.loadUrl("javascript: getToken('" + new Gson().toJson(map) + "')");
            }

            @Override
            public void onBackPressedListener() {

            }
        }, builder.build());
    }

    //向腾讯云发送请求，获取电话
    private void getPhoneNumberFromTencent(String token, String openId, final MainActivity activity, final IMainPresenter iMainPresenter) {
        // The listener is registered before getPhoneNumber starts the request, so the result
        // always has a receiver.
        PhoneNumberNetForTencent phoneNumberNetForTencent = new PhoneNumberNetForTencent();
        phoneNumberNetForTencent.setOnPhoneNumberListener(new PhoneNumberNetForTencent.OnPhoneNumberListener() {
            @Override
            public void onPhoneNumberSuccess(final String phoneStr) {
                // The WebView is touched only on the UI thread, so the reply is posted through the
                // activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        map.clear();//不带上次失败的error
                        map.put("code", "0");
                        // On success the page gets code "0" with the phone string stored under the
                        // key "token".
                        map.put("token", phoneStr);
                        webView.loadUrl("javascript: getToken('" + new Gson().toJson(map) + "')");
                    }
                });
            }

            @Override
            public void onPhoneNumberFailure(final String result) {
                // Posted to the UI thread like the success reply.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        map.clear();
                        map.put("code", "10001");
                        // Unlike the other failure replies, this one passes the lookup's own
                        // result text as the error.
                        map.put("error", result);
                        webView.loadUrl("javascript: getToken('" + new Gson().toJson(map) + "')");
                    }
                });
            }
        });
        // The request is built by the presenter's oauth call from the login token and openId.
        phoneNumberNetForTencent.getPhoneNumber(iMainPresenter.oauth(token, openId));

    }

}
