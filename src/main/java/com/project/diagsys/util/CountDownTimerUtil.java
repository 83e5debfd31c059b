/*
 * Runs a countdown on a button: each tick disables the button and shows the seconds left, and on
 * finish the button is re-enabled with a fixed prompt text.
 */
package com.project.diagsys.util;

import android.os.CountDownTimer;
import android.widget.Button;

import java.lang.ref.WeakReference;

public class CountDownTimerUtil extends CountDownTimer {
    /**
     * Held weakly, so the timer does not keep a discarded button in memory.
     */
    private WeakReference<Button> buttonWeakReference;
    public CountDownTimerUtil(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        buttonWeakReference = new WeakReference<Button>(button);
    }
    @Override
    public void onTick(long millisUntilFinished) {
        Button button = buttonWeakReference.get();
        if (button == null) {// the screen is gone: nothing left to count for
            cancel();
            return;
        }
        button.setEnabled(false);
        // Integer division rounds down: 59999 ms left shows 59.
        button.setText("重新获取"+millisUntilFinished / 1000+"秒");
    }
    @Override
    public void onFinish() {
        Button button = buttonWeakReference.get();
        if (button == null) {
            return;
        }
        button.setEnabled(true);
        button.setText("获取验证码");
    }
}
