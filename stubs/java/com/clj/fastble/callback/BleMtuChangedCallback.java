// Stand-in for the FastBle library, written for this app from its calls alone.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/** Result of an MTU request, delivered on the main looper. */
public abstract class BleMtuChangedCallback {

    public abstract void onSetMTUFailure(BleException exception);

    public abstract void onMtuChanged(int mtu);
}
