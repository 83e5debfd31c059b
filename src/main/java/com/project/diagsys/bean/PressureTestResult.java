/*
 * Carries one measurement's results between Android components as a Parcelable: systolic and
 * diastolic pressure, pulse, temperature, waveform rows and the related result id. setPreRealData
 * flattens wave objects into comma-separated strings before storing them. The parcel methods write
 * and read the six fields in one fixed order.
 */
package com.project.diagsys.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PressureTestResult implements Parcelable {
    //测量后收缩压
    private int highPre;
    //测量后舒张压
    private int lowPre;
    //测量后脉搏次数
    private int heartRate;
    //体温
    private float teamperature;
    //波形数据
    private List<String> preRealData;
    //Bp_result的id
    private String bpresultId;

    /**
     * Each wave at index i becomes "i+1,baseline,count,v1,...,vn". For example, a wave at index 0
     * with baseline b and values 1.5 and 2.0 gives "1,b,2,1.5,2.0". An empty input gives an empty
     * list, and the input must not be null.
     */
    public void setPreRealData(List<Wave_bc> preRealData) {
        Log.i("oottgg", "setPreRealData: "+System.currentTimeMillis());
        List<String> newrealData=new ArrayList<>();
        for (int i = 0; i < preRealData.size(); i++) {
            // A new buffer per wave keeps each row separate.
            StringBuffer stringBuffer=new StringBuffer();
            //index
            stringBuffer.append(i+1);
            stringBuffer.append(',');
            //baseline
            stringBuffer.append(preRealData.get(i).getWave_baseline());
            stringBuffer.append(',');
            //size
            stringBuffer.append(preRealData.get(i).getPrimaryDatas().size());
            stringBuffer.append(',');
            //primarydatas
            for (int j = 0; j <preRealData.get(i).getPrimaryDatas().size() ; j++) {
                stringBuffer.append(preRealData.get(i).getPrimaryDatas().get(j).getWaveForm());
                stringBuffer.append(',');
            }
            // Drops the trailing comma. With no values it removes the comma after the count, so
            // the row ends there, as in "1,b,0".
            stringBuffer.deleteCharAt(stringBuffer.length()-1);
            newrealData.add(stringBuffer.toString());
        }
        // Replaces the stored list rather than appending to it.
        this.preRealData = newrealData;
    }

    public List<String> getPreRealData() {
        return preRealData;
    }


    public String getBpresultId() {
        return bpresultId;
    }

    public void setBpresultId(String bpresultId) {
        this.bpresultId = bpresultId;
    }

    public PressureTestResult() {
    }

    public void setHighPre(int highPre) {
        this.highPre = highPre;
    }

    public void setLowPre(int lowPre) {
        this.lowPre = lowPre;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setTeamperature(float teamperature) {
        this.teamperature = teamperature;
    }

    public int getHighPre() {
        return highPre;
    }

    public int getLowPre() {
        return lowPre;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public float getTeamperature() {
        return teamperature;
    }

    public static Parcelable.Creator<PressureTestResult> getCREATOR() {
        return CREATOR;
    }

    @Override
    public String toString() {
        // bpresultId is not included in this text.
        return "PressureTestResult{" +
                "highPre=" + highPre +
                ", lowPre=" + lowPre +
                ", heartRate=" + heartRate +
                ", teamperature=" + teamperature +
                ", preRealData=" + preRealData +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly, because a Parcel is read back by
        // position; reordering either side mixes up the fields.
        dest.writeInt(this.highPre);
        dest.writeInt(this.lowPre);
        dest.writeInt(this.heartRate);
        dest.writeFloat(this.teamperature);
        dest.writeList(this.preRealData);
        dest.writeString(this.bpresultId);
    }

    public PressureTestResult(Parcel in) {
        this.highPre = in.readInt();
        this.lowPre = in.readInt();
        this.heartRate = in.readInt();
        this.teamperature = in.readFloat();
        // Reads back the list written by writeList, using the String class loader for its
        // elements.
        this.preRealData = in.readArrayList(String.class.getClassLoader());
        this.bpresultId = in.readString();
    }

    /**
     * Required by Parcelable; rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<PressureTestResult> CREATOR = new Parcelable.Creator<PressureTestResult>() {
        @Override
        public PressureTestResult createFromParcel(Parcel source) {
            return new PressureTestResult(source);
        }

        @Override
        public PressureTestResult[] newArray(int size) {
            return new PressureTestResult[size];
        }
    };
}
