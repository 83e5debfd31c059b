// Stand-in for the one-tap sign-in SDK (com.rich.oauth), written for this app: see the README.
// It reads the SIM's number from TelephonyManager instead of asking a carrier, shows the
// authorization page as a full-screen dialog, and its token is "rich." and the number in URL-safe
// Base64, which the server stand-in turns back into the number.
package com.rich.oauth.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rich.oauth.callback.PreLoginCallback;
import com.rich.oauth.callback.TokenCallback;

import java.nio.charset.StandardCharsets;

public class RichAuth {
    private static RichAuth instance;
    private String appId;
    private Dialog authPage;

    public static synchronized RichAuth getInstance() {
        if (instance == null) {
            instance = new RichAuth();
        }
        return instance;
    }

    public void init(Context context, String appId) {
        this.appId = appId;
    }

    /** Succeeds only when the phone has a SIM number. */
    public void preLogin(Activity activity, PreLoginCallback callback) {
        if (simNumber(activity) == null) {
            callback.onPreLoginFailure("no SIM number");
        } else {
            callback.onPreLoginSuccess();
        }
    }

    /** Shows the authorization page: the configured content view above the login button. */
    public void login(final Activity activity, final TokenCallback callback, UIConfigBuild config) {
        final String number = simNumber(activity);
        if (appId == null || number == null) {
            callback.onTokenFailureResult(appId == null ? "not initialised" : "no SIM number");
            return;
        }
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        if (config.authContentView != null) {
            page.addView(config.authContentView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        Button login = new Button(activity);
        login.setText(config.loginBtnText);
        login.setTextColor(config.loginBtnTextColor);
        login.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.loginBtnTextSize);
        login.setTypeface(null, config.loginBtnTextBold ? Typeface.BOLD : Typeface.NORMAL);
        if (config.loginBtnBg != 0) {
            login.setBackgroundResource(config.loginBtnBg);
        }
        float dp = activity.getResources().getDisplayMetrics().density;
        page.addView(login, new LinearLayout.LayoutParams((int) (config.loginBtnWidth * dp), (int) (config.loginBtnHight * dp)));
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOauthPage();
                String token = "rich." + Base64.encodeToString(number.getBytes(StandardCharsets.UTF_8),
                        Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                callback.onTokenSuccessResult(token, getOperatorType(activity));
            }
        });
        authPage = new Dialog(activity, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        authPage.setContentView(page);
        authPage.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onBackPressedListener();
            }
        });
        authPage.show();
    }

    public void closeOauthPage() {
        if (authPage != null) {
            authPage.dismiss();
            authPage = null;
        }
    }

    /** "1" China Mobile, "2" China Unicom, "3" China Telecom, from the SIM operator; else "0". */
    public String getOperatorType(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony == null ? null : telephony.getSimOperator();
        if (operator == null) {
            return "0";
        }
        switch (operator) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return "1";
            case "46001": case "46006": case "46009":
                return "2";
            case "46003": case "46005": case "46011":
                return "3";
            default:
                return "0";
        }
    }

    @SuppressWarnings("MissingPermission")
    private static String simNumber(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = null;
        try {
            number = telephony == null ? null : telephony.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
        return number == null || number.isEmpty() ? null : number;
    }
}
