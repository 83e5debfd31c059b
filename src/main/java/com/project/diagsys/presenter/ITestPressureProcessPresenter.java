/*
 * Declares the steps of a BLE blood-pressure measurement: connect, start, stop and failure
 * handling.
 */
package com.project.diagsys.presenter;

public interface ITestPressureProcessPresenter {
    void initAndConnectBle();
    void startMeasureBlood();
    void stopMeasureBlood();
    void onMeasureFailed();
}
