// Stand-in for the FastBle library, written for this app from its calls alone.
package com.clj.fastble.callback;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

/** Connection events, all delivered on the main looper. */
public abstract class BleGattCallback {

    public abstract void onStartConnect();

    /** The connection did not come up (or services could not be discovered). */
    public abstract void onConnectFail(BleException exception);

    /** Connected and services discovered. */
    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    /** A connection that had succeeded ended; isActiveDisConnected when disconnect() asked for it. */
    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device,
                                        BluetoothGatt gatt, int status);
}
