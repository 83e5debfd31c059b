package com.project.diagsys.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * heartRate and temperature are kept as char, an unsigned 16-bit value, and exposed as int by the
 * getters.
 */
public class PrimaryData implements Parcelable {
    private float waveForm;
    private char heartRate;
    private char temperature;

    /**
     * Reads waveForm, heartRate, temperature in the order writeToParcel writes them.
     */
    public PrimaryData(Parcel source){
        this.waveForm = source.readFloat();
        // Narrowing to char keeps the low 16 bits. Values written from a char round-trip exactly.
        this.heartRate = (char) source.readInt();
        this.temperature = (char) source.readInt();
    }
    public PrimaryData(){

    }

    @Override
    public String toString() {
        // Concatenating a char appends the character itself, not its number. A heart rate of 72
        // prints as 'H'.
        return "PrimaryData{" +
                "waveForm=" + waveForm +
                ", heartRate=" + heartRate +
                ", temperature=" + temperature +
                '}';
    }

    public void setHeartRate(char heartRate) {
        this.heartRate = heartRate;
    }

    public void setTemperature(char temperature) {
        this.temperature = temperature;
    }

    public float getWaveForm() {
        return waveForm;
    }

    public void setWaveForm(float waveForm) {
        this.waveForm = waveForm;
    }

    /**
     * Widened from char, so the result is always in 0..65535.
     */
    public int getHeartRate() {
        return heartRate;
    }

    public int getTemperature() {
        return temperature;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.waveForm);
        dest.writeInt(heartRate);
        dest.writeInt(this.temperature);
    }

    public static final Creator<PrimaryData> CREATOR = new Creator<PrimaryData>() {
        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
         *
         * @param source The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public PrimaryData createFromParcel(Parcel source) {
            return new PrimaryData(source);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public PrimaryData[] newArray(int size) {
            return new PrimaryData[size];
        }
    };
}
