/*
 * Carries a float baseline and a list of PrimaryData items between Android components as a
 * Parcelable. writeToParcel writes the float first and then the list, and the Parcel constructor
 * reads them back in that same order. List items are restored through PrimaryData's class loader.
 */
package com.project.diagsys.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Wave_bc implements Parcelable {

        private float wave_baseline;

        private List<PrimaryData> primaryDatas;

        public Wave_bc() {
        }

        public void setWave_baseline(float wave_baseline) {
            this.wave_baseline = wave_baseline;
        }

        public void setPrimaryDatas(List<PrimaryData> primaryDatas) {
            this.primaryDatas = primaryDatas;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // Appends each element's own text in list order, with no separator between elements.
            for (int i = 0; i < primaryDatas.size(); i++) {
                PrimaryData primaryData = primaryDatas.get(i);
                sb.append(primaryData.toString());
            }
            return "Wave_bc{" +
                    "wave_baseline=" + wave_baseline +
                    ", primaryDatas=" + sb.toString() +
                    '}';
        }

        public float getWave_baseline() {
            return wave_baseline;
        }

        public List<PrimaryData> getPrimaryDatas() {
            return primaryDatas;
        }

        protected Wave_bc(Parcel in) {
            wave_baseline = in.readFloat();
            // Passing PrimaryData's class loader lets the Parcel find the element class when it
            // recreates each list item.
            primaryDatas = in.readArrayList(PrimaryData.class.getClassLoader());
        }

        public static final Creator<Wave_bc> CREATOR = new Creator<Wave_bc>() {
            @Override
            public Wave_bc createFromParcel(Parcel in) {
                return new Wave_bc(in);
            }

            @Override
            public Wave_bc[] newArray(int size) {
                return new Wave_bc[size];
            }
        };

        @Override
        public int describeContents() {
            // Nothing in the parcel is a file descriptor, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(wave_baseline);
            dest.writeList(primaryDatas);
        }
    }
