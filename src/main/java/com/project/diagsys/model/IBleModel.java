package com.project.diagsys.model;

import com.project.diagsys.callback.BleCallBack;

/**
 * Only checkBleState takes a callback; every other method returns void and reports nothing
 * directly.
 */
public interface IBleModel {

    /**
     * 销毁方法
     */
    void onDestory();

    /**
     * 扫描设备
     */
    void initAndScanBle();

    /**
     * 停止扫描
     */
    void stopScanBle();

    /**
     * 连接蓝牙
     */
    void connectBle();

    /**
     * 检测蓝牙状态
     *
     * @param callBack 回调
     */
    void checkBleState(BleCallBack callBack);

    /**
     *
     * @param flag 类型
     * @param data 数据
     */
    void paramConfig(int flag, float data);

    /**
     * 写数据到蓝牙
     *
     * @param flag 数据大小
     */
    void write2Ble(int flag);

    /**
     * 清除蓝牙Cmd数据单例对象对应的标志
     */
    void clearBleDataStoreUtil();
}
