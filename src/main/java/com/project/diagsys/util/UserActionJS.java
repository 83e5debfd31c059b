/*
 * Holds one user-action record as plain mutable fields, each with a getter and setter: action and
 * identifiers, member and device details, connection state, and readings such as pressure, SBP,
 * DBP, heart rate, temperature, voltage, frequency, channel, impedance and phase. There is no
 * logic or validation, so every value, null included, is stored as given, and fields never set
 * keep Java defaults: null, 0, 0.0 or false.
 */
package com.project.diagsys.util;

import com.project.diagsys.bean.BpResult;

public class UserActionJS {

    /**
     * Held by reference: the setter assigns the given object and the getter returns that same
     * object.
     */
    private BpResult bpResult;
    private int deviceId;

    /**
     * Independent of deviceState; setting one never updates the other, so a caller filling both
     * must keep them consistent.
     */
    private boolean isDeviceConnect;
    private String action;
    private String tsxId;
    private long time;
    //会员id
    private long memberId;
    //设备类型
    private String deviceType;
    /**
     * Stored apart from the int deviceId; the two are never compared or derived from each other
     * here.
     */
    private String deviceVId;
    //设备连接还是断开
    private String deviceState;
    private double pressure;
    private int SBP;
    private int DBP;
    private int heartrate;
    /**
     * Whole numbers only, unlike the float temperature decoded in UsbDataUtils, so any fraction is
     * lost before it reaches this field.
     */
    private int temperature;
    private int voltage;
    private int frequency;
    private int channel;
    private double impedance;
    private double phase;
    //语音状态
    private String voiceState;

    //软件版本
    private String soft_version;


    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTsxId() {
        return tsxId;
    }

    public void setTsxId(String tsxId) {
        this.tsxId = tsxId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public BpResult getBpResult() {
        return bpResult;
    }

    public void setBpResult(BpResult bpResult) {
        this.bpResult = bpResult;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceVId() {
        return deviceVId;
    }

    public void setDeviceVId(String deviceVId) {
        this.deviceVId = deviceVId;
    }

    /**
     * Under JavaBeans naming this getter and setter pair exposes a property named isDeviceConnect
     * rather than deviceConnect.
     */
    public boolean getIsDeviceConnect(){
        return isDeviceConnect;
    }

    public void setIsDeviceConnect(boolean deviceConnect){
        this.isDeviceConnect = deviceConnect;
    }

    public String getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(String deviceState) {
        this.deviceState = deviceState;
    }

    public double getPressure() {
        return pressure;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    /**
     * Because the name's first two letters are capitals, JavaBeans introspection keeps the
     * property name as SBP; the same holds for DBP.
     */
    public int getSBP() {
        return SBP;
    }

    public void setSBP(int SBP) {
        this.SBP = SBP;
    }

    public int getDBP() {
        return DBP;
    }

    public void setDBP(int DBP) {
        this.DBP = DBP;
    }




    public int getHeartrate() {
        return heartrate;
    }

    public void setHeartrate(int heartrate) {
        this.heartrate = heartrate;
    }


    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getVoltage() {
        return voltage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }


    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public double getImpedance() {
        return impedance;
    }

    public void setImpedance(double impedance) {
        this.impedance = impedance;
    }

    public double getPhase() {
        return phase;
    }

    public void setPhase(double phase) {
        this.phase = phase;
    }

    public String getVoiceState() {
        return voiceState;
    }

    public void setVoiceState(String voiceState) {
        this.voiceState = voiceState;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    /**
     * The property name keeps its underscore, soft_version, under JavaBeans naming.
     */
    public String getSoft_version() {
        return soft_version;
    }

    public void setSoft_version(String soft_version) {
        this.soft_version = soft_version;
    }
}
