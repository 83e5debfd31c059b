// Stand-in for the one-tap sign-in SDK (com.rich.oauth), written for this app: see the README.
package com.rich.oauth.callback;

public interface TokenCallback {
    /** token stands for the SIM's number; openId is the carrier code of getOperatorType. */
    void onTokenSuccessResult(String token, String openId);

    void onOtherLoginWayResult();

    void onTokenFailureResult(String message);

    void onBackPressedListener();
}
