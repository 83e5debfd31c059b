/*
 * Declares USB device handling: parameter check, connection, writes and cleanup.
 */
package com.project.diagsys.model;

public interface IUsbModel {

    /**
     * 销毁方法
     */
    void onDestory();

    /**
     * 检测USB参数
     *
     */
    boolean checkUsbParam();

    /**
     * 写数据到USB
     *
     * @param flag 数据大小
     */
    void write2Usb(int flag);

    /**
     * Its boolean reports whether connecting succeeded.
     */
    boolean connectDevice();

    void clearOTGParams();
}
