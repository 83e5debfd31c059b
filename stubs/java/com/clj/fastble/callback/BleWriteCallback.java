// Stand-in for the FastBle library, written for this app from its calls alone.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/** Result of one write, delivered on the main looper. */
public abstract class BleWriteCallback {

    /** The data went out in one packet, so current and total are both 1. */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
