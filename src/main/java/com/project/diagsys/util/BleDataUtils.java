/*
 * Splits a byte stream of frames, each starting with 0xAA, into pressure, heart-rate and
 * temperature readings, and groups those readings into waves. transByteArray2Wave_bcArray removes
 * whole frames from the front of the caller's list and passes each one to checkOut. checkOut
 * verifies the frame's checksum and updates static state shared across calls. A wave opens on a
 * type-2 sample that follows a type-1 or type-3 frame, collects samples, and closes on a type-3
 * frame whose pressure becomes its baseline. allWaves is replaced at the start of each call, while
 * the state of the wave being built persists between calls.
 */
package com.project.diagsys.util;

import android.util.Log;

import com.project.diagsys.bean.PrimaryData;
import com.project.diagsys.bean.Wave_bc;

import java.util.ArrayList;

public class BleDataUtils {
    static int DATA1;
    static int DATA2;
    static int DATA3;
    static int DATA4;
    static int DATA5;
    static int DATA6;
    static int DATA7;
    static int DATA8;
    static double pressure;
    static int heartrate;
    static float temperature;

    /**
     * Each flag records the type of the last valid frame: type 1 sets only R01, type 2 sets R02
     * and clears R01 and R03, and type 3 sets R03 and clears the other two. A type-2 frame checks
     * R01 and R03 to decide whether it opens a new wave.
     */
    public static Boolean RecieveR01 = new Boolean(false);
    public static Boolean RecieveR02 = new Boolean(false);
    public static Boolean RecieveR03 = new Boolean(false);

    /**
     * The wave being built and its samples, kept between calls. isWaveRestore becomes true once
     * that wave has joined allWaves, so later type-3 frames do not add it again.
     */
    private static Wave_bc wave = null;
    public static ArrayList<Wave_bc> allWaves;
    private static ArrayList<PrimaryData> primaryDatas = null;
    private static volatile boolean isWaveRestore = false;

    /**
     * Removes frames from the front of bytesList and leaves an incomplete trailing frame for a
     * later call. An 0x14 or 0x04 frame returns at once without being removed, so it stays at the
     * head of the list.
     */
    public static ArrayList<Wave_bc> transByteArray2Wave_bcArray(ArrayList<Byte> bytesList) {
        allWaves = new ArrayList<>();
        int num = 0;
        short type = 0;
        // Eight bytes hold a full type-1 or type-3 frame: header, command, one more byte, four
        // data bytes and the checksum.
        while (bytesList.size() >= 8) {
            // every frame starts with the header byte 0xAA
            if (!bytesList.get(0).equals((byte) 0xAA)) {
                bytesList.remove(0);
                continue;
            }
            // Stops and leaves the bytes for the next call while the frame is not all here: 0x12
            // and 0x02 frames take 12 bytes, the others fit in the 8 the loop asks for.
            if ((bytesList.get(1) == 0x12 || bytesList.get(1) == 0x02) && bytesList.size() < 12) {
                break;
            }
            switch (bytesList.get(1)) {
                // Commands 0x11 and 0x01 both give a type-1 frame, and 0x12/0x02 and 0x13/0x03
                // pair up the same way. A frame is removed even if its checksum later fails.
                case 0x11:
                    type = 1;
                    num = 4;
                    ArrayList<Byte> dataA1 = new ArrayList<>();
                    for (int i = 0; i < num * 2; i++) {
                        dataA1.add(bytesList.remove(0));
                    }
                    checkOut(num,type,dataA1);
                    break;
                case 0x12:
                    type = 2;
                    num = 8;
                    ArrayList<Byte> dataA2 = new ArrayList<>();
                    // num + 4 = 12 bytes: data bytes at indexes 3 to 10 and the checksum at index
                    // 11.
                    for (int i = 0; i < num + 4; i++) {
                        dataA2.add(bytesList.remove(0));
                    }
                    checkOut(num,type,dataA2);
                    break;
                case 0x13:
                    type = 3;
                    num = 4;
                    ArrayList<Byte> dataA3 = new ArrayList<>();
                    for (int i = 0; i < num*2; i++) {
                        dataA3.add(bytesList.remove(0));
                    }
                    checkOut(num,type,dataA3);
                    break;
                case 0x14:
                    return allWaves;
                case 0x70:
                    num = 2;

                    ArrayList<Byte> dataB1 = new ArrayList<>();
                    for (int i = 0; i < (num+1)*2; i++) {
                        dataB1.add(bytesList.remove(0));
                    }
                    break;
                case 0x01:
                    type = 1;
                    num = 4;
                    ArrayList<Byte> dataC1 = new ArrayList<>();
                    for (int i = 0; i < num*2; i++) {
                        dataC1.add(bytesList.remove(0));
                    }
                    checkOut(num,type,dataC1);
                    break;
                case 0x02:
                    type = 2;
                    num = 8;
                    ArrayList<Byte> dataC2 = new ArrayList<>();
                    for (int i = 0; i < num + 4; i++) {
                        dataC2.add(bytesList.remove(0));
                    }
                    checkOut(num,type,dataC2);
                    break;
                case 0x03:
                    type = 3;
                    num = 4;
                    ArrayList<Byte> dataC3 = new ArrayList<>();
                    for (int i = 0; i < num*2; i++) {
                        dataC3.add(bytesList.remove(0));
                    }
                    checkOut(num,type,dataC3);
                    break;
                case 0x04:
                    return allWaves;
                // An unknown command drops only the 0xAA byte, so the scan resyncs on the next
                // header byte.
                default:
                    bytesList.remove(0);
                    break;
            }
        }
        return allWaves;
    }

    /**
     * The checksum sits at index num + 3 and covers indexes 0 to num + 2. If it does not match, no
     * state changes.
     */
    private static void checkOut(int num,int type,ArrayList<Byte> data) {
        // checksum is the low byte of the sum of all bytes before it
        byte sum = 0;
        for (int i = 0; i < num+3; i++) {
            sum += data.get(i);
        }
        if (sum == data.get(num+3)){
            switch (type){
                case 1:
                    DATA1 = data.get(3)&0xFF;
                    DATA2 = data.get(4)&0xFF;
                    DATA3 = data.get(5)&0xFF;
                    DATA4 = data.get(6)&0xFF;
                    // Big-endian 32-bit value divided by 100000: bytes 00 01 86 A0 give 100000,
                    // which is pressure 1.0.
                    pressure = (DATA1<<24|DATA2<<16|DATA3<<8|DATA4) / 100000.0;
                    synchronized (RecieveR01) {
                        RecieveR01 = true;
                    }

                    break;
                case 2:
                    DATA1 = data.get(3)&0xFF;
                    DATA2 = data.get(4)&0xFF;
                    DATA3 = data.get(5)&0xFF;
                    DATA4 = data.get(6)&0xFF;
                    DATA5 = data.get(7)&0xFF;
                    DATA6 = data.get(8)&0xFF;
                    DATA7 = data.get(9)&0xFF;
                    DATA8 = data.get(10)&0xFF;
                    pressure = (DATA1<<24|DATA2<<16|DATA3<<8|DATA4) / 100000.0;
                    // Heart rate is a big-endian 16-bit value. Temperature is big-endian
                    // hundredths, so bytes 0E 74 give 3700, which is 37.0.
                    heartrate = (DATA5<<8|DATA6);
                    temperature = (DATA7<<8|DATA8) * 1.0f / 100f;
                    // A sample after a type-1 or type-3 frame starts a fresh wave; back-to-back
                    // type-2 frames keep adding to the current one.
                    if (RecieveR01 | RecieveR03) {
                        wave = new Wave_bc();
                        primaryDatas = new ArrayList<>();
                        isWaveRestore = false;
                    }
                    synchronized (RecieveR01) {
                        RecieveR01 = false;
                    }
                    synchronized (RecieveR02) {
                        RecieveR02 = true;
                    }
                    synchronized (RecieveR03) {
                        RecieveR03 = false;
                    }
                    PrimaryData primaryData = new PrimaryData();
                    primaryData.setWaveForm((float) pressure);
                    primaryData.setHeartRate((char) heartrate);
                    // The char casts keep only the whole part, so a temperature of 36.75 is stored
                    // as 36.
                    primaryData.setTemperature((char) temperature);
                    // Covers the very first type-2 frame, when both flags are still false and
                    // nothing has been created yet.
                    if (primaryDatas == null){
                        primaryDatas = new ArrayList<>();
                    }
                    if (wave == null){
                        wave = new Wave_bc();
                    }

                    primaryDatas.add(primaryData);
                    break;
                case 3:
                    DATA1 = data.get(3)&0xFF;
                    DATA2 = data.get(4)&0xFF;
                    DATA3 = data.get(5)&0xFF;
                    DATA4 = data.get(6)&0xFF;
                    pressure = (DATA1<<24|DATA2<<16|DATA3<<8|DATA4) / 100000.0;

                    synchronized (RecieveR01){
                        RecieveR01 = false;
                    }
                    synchronized (RecieveR02){
                        RecieveR02 = false;
                    }
                    synchronized (RecieveR03){
                        RecieveR03 = true;
                    }
                    // A type-3 frame closes the open wave, taking its pressure as the baseline. A
                    // type-3 frame seen before any type-2 frame finds wave null and adds nothing.
                    if (!isWaveRestore && wave!=null){
                        synchronized (wave){
                            wave.setPrimaryDatas(primaryDatas);
                            wave.setWave_baseline((float) pressure);
                            allWaves.add(wave);
                            isWaveRestore = true;
                        }
                    }
                    break;
                case 4:
                    Log.i("oottgg", "checkOut:4 "+System.currentTimeMillis());
                    break;

            }
        }
    }
}
