/*
 * Signals a finished Bluetooth write, a blood-test stop, or a test failure.
 */
package com.project.diagsys.callback;

public interface WriteCallBack {
    void write2BleComplete();
    void stopTestBlood();

    void BloodPressureTestFailed();
}
