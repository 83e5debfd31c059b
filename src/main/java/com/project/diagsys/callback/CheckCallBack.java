package com.project.diagsys.callback;

/**
 * 托盘检测CallBack
 */
public interface CheckCallBack {

    /**
     * 实时电压
     *
     * @param channel   通道
     * @param impedance 阻抗
     * @param phase     相位
     */
    void realTimeVoltage(double channel, double impedance, double phase);

    /**
     * 实时温度
     *
     * @param temperature
     */
    void realTimeTemperature(int temperature);

    /**
     * 检测结果
     *
     * @param pressure
     * @param pulse
     */
    void checkSuccess(double pressure, int pulse, float temperature, int type);

    /**
     * 血压测量结束值
     *
     * @param systolicPressure  收缩压
     * @param diastolicPressure 舒张压
     * @param pulse             脉搏
     */
    void testFinish(float systolicPressure, float diastolicPressure, int pulse, float temperature);

    /**
     * 校对时间成功
     */
    void timeCheckSuccess();

    /**
     * 校对时间失败
     */
    void timeCheckFailed();

    /**
     * The id arrives as a plain int. This is the only member that is neither a measurement nor a
     * time-check result.
     */
    void deviceId(int deviceId);
}
