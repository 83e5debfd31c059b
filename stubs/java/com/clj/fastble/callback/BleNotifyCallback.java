// Stand-in for the FastBle library, written for this app from its calls alone.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/** Notification events for one characteristic, all delivered on the main looper. */
public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    /** One notification (or indication) value from the characteristic. */
    public abstract void onCharacteristicChanged(byte[] data);
}
