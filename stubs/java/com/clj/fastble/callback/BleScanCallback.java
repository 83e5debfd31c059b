// Stand-in for the FastBle library, written for this app from its calls alone.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/** Scan events, all delivered on the main looper. */
public abstract class BleScanCallback {

    /** The scan started (true) or could not start (false; nothing else follows then). */
    public abstract void onScanStarted(boolean success);

    /** A device that passes the scan rule was seen for the first time in this scan. */
    public abstract void onScanning(BleDevice bleDevice);

    /** The scan time-out passed (or the scan failed): every distinct device that passed the rule. */
    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
