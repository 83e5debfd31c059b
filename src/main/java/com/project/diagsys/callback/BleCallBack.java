/*
 * Two-way outcome signal for a Bluetooth connection attempt, carrying no data.
 */
package com.project.diagsys.callback;

public interface BleCallBack {

    /**
     * 连接蓝牙成功
     */
    void Onsuccessed();

    /**
     * 连接蓝牙失败
     */
    void Onfailed();
}
