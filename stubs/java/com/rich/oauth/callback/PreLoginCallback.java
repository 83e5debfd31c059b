// Stand-in for the one-tap sign-in SDK (com.rich.oauth), written for this app: see the README.
package com.rich.oauth.callback;

public interface PreLoginCallback {
    void onPreLoginSuccess();

    void onPreLoginFailure(String message);
}
