/*
 * Decodes a batch of device packets into Wave_bc waveforms. transByteArray2Wave_bcArray keeps
 * packets whose first byte is 0xAA and passes types 1, 2 and 3 to checkOut, which verifies a
 * one-byte checksum and decodes the payload. Type 2 packets add PrimaryData samples to the wave
 * being built, and a type 3 packet closes that wave with a baseline pressure and appends it to
 * allWaves. The type flags, the current wave and its sample list are static, so a wave started in
 * one call can be finished in a later one.
 */
package com.project.diagsys.util;

import android.util.Log;

import com.project.diagsys.bean.PrimaryData;
import com.project.diagsys.bean.Wave_bc;

import java.util.ArrayList;

public class UsbDataUtils {

    /**
     * Unsigned payload bytes (0..255) of the packet being decoded; checkOut fills them before each
     * use.
     */
    static int DATA1, DATA2, DATA3, DATA4, DATA5, DATA6, DATA7, DATA8;
    static double pressure;
    static int heartrate;
    static float temperature;
    /**
     * Record which packet type was decoded last: types 2 and 3 set their own flag and clear the
     * other two, while type 1 only sets RecieveR01.
     */
    public static Boolean RecieveR01 = new Boolean(false);
    public static Boolean RecieveR02 = new Boolean(false);
    public static Boolean RecieveR03 = new Boolean(false);
    /**
     * The wave being assembled; created by the first type 2 packet, and replaced when a type 2
     * packet follows a type 1 or type 3 packet.
     */
    private static Wave_bc wave = null;
    private static ArrayList<PrimaryData> primaryDatas = null;
    /**
     * Set once the current wave is in allWaves, so repeated type 3 packets do not add it again;
     * cleared when a new wave begins.
     */
    private static volatile boolean isWaveRestore = false;
    /**
     * Replaced by a new list on every call of transByteArray2Wave_bcArray, which also returns it.
     */
    public static ArrayList<Wave_bc> allWaves;


    /********
     ***
     ***           key  =      {0xAA,0x01...}             pressure
     ***           		   |_01__|
     ***
     ***           key1 =      {0xAA,0x02,...}            pressure heart temper
     ***           		   |_02__|
     ***
     ***           key2 =      {0xAA,0x03,...}            press
     ***           		   |_03__|
     ***
     ***
     *********/
    //将数据包解析为波形列表
    public static ArrayList<Wave_bc> transByteArray2Wave_bcArray(ArrayList<byte[]> bags) {
        // Only allWaves is reset here; the partial wave, its samples and the flags carry over from
        // the previous call.
        allWaves = new ArrayList<>();
        int size = bags.size(); //所有数据包总条数
        for (int i = 0; i < size; i++) {
            // Packets not starting with 0xAA, and types other than 1, 2 and 3, are skipped; count
            // is the payload size, 4 bytes for types 1 and 3 and 8 for type 2.
            if (bags.get(i)[0] == (byte) 0xAA) {
                switch (bags.get(i)[1]) {
                    case 1:
                        checkOut(4, 1, bags.get(i));
                        break;
                    case 2:
                        checkOut(8, 2, bags.get(i));
                        break;
                    case 3:
                        checkOut(4, 3, bags.get(i));
                        break;
                }
            }
        }
        return allWaves;
    }

    private static void checkOut(int count, int type, byte[] b) {
        // Bytes b[0]..b[count+2] are summed in a byte, so the sum wraps modulo 256, and it must
        // equal the byte after the payload. For type 1 (count 4) b[0]..b[6] are checked against
        // b[7], so the packet needs 8 bytes; type 2 needs 12. A packet that fails is dropped with
        // no effect.
        byte add_num = 0X00;
        for (int j = 0; j < count + 3; j++) {
            add_num += b[j];
        }
        if (add_num == b[count + 3]) {  //校验
            switch (type) {
                case 1:		//R01
                    DATA1 = b[3] & 0xFF;
                    DATA2 = b[4] & 0xFF;
                    DATA3 = b[5] & 0xFF;
                    DATA4 = b[6] & 0xFF;
                    // Big-endian 32-bit value divided by 100000: bytes 00 01 86 A0 give 100000, so
                    // pressure 1.0. A first byte of 0x80 or more makes the int negative.
                    pressure = (DATA1 << 24 | DATA2 << 16 | DATA3 << 8 | DATA4) / 100000.0;
                    synchronized (RecieveR01) {
                        RecieveR01 = true;
                    }
                    break;
                case 2:		//R02
                    DATA1 = b[3] & 0xFF;
                    DATA2 = b[4] & 0xFF;
                    DATA3 = b[5] & 0xFF;
                    DATA4 = b[6] & 0xFF;
                    DATA5 = b[7] & 0xFF;
                    DATA6 = b[8] & 0xFF;
                    DATA7 = b[9] & 0xFF;
                    DATA8 = b[10] & 0xFF;
                    pressure = (DATA1 << 24 | DATA2 << 16 | DATA3 << 8 | DATA4) / 100000.0;
                    // Heart rate is 16-bit big-endian; temperature is 16-bit in hundredths, so
                    // bytes 0x0E 0x10 give 3600 and 36.0.
                    heartrate = DATA5 << 8 | DATA6;
                    temperature = (DATA7 << 8 | DATA8) * 1.0f / 100;

                    // A type 2 after a type 1 or 3 starts a new wave and a new sample list; the
                    // saved wave keeps its old list because the field is replaced, not cleared.
                    // Consecutive type 2 packets append to the same list.
                    if (RecieveR01 | RecieveR03) {     //解析某个波形结束，准备解析并保存下一个最新构成的波形
                        wave = new Wave_bc();
                        primaryDatas = new ArrayList<PrimaryData>();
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

                    // The char casts keep whole values only, so a temperature of 36.75 is stored
                    // as 36.
                    primaryData.setHeartRate((char) heartrate);
                    primaryData.setTemperature((char) temperature);
                    // These null checks cover the first type 2 packet ever seen, when no flag was
                    // set yet and nothing was created.
                    if (primaryDatas == null) {
                        primaryDatas = new ArrayList<PrimaryData>();
                    }

                    if (wave == null) {
                        wave = new Wave_bc();
                    }

                    primaryDatas.add(primaryData);
                    break;
                case 3:		//R03
                    DATA1 = b[3] & 0xFF;
                    DATA2 = b[4] & 0xFF;
                    DATA3 = b[5] & 0xFF;
                    DATA4 = b[6] & 0xFF;
                    pressure = (DATA1 << 24 | DATA2 << 16 | DATA3 << 8 | DATA4) / 100000.0;
                    synchronized (RecieveR01) {
                        RecieveR01 = false;
                    }
                    synchronized (RecieveR02) {
                        RecieveR02 = false;
                    }
                    synchronized (RecieveR03) {
                        RecieveR03 = true;
                    }
                    // Only the first type 3 packet after a run of type 2 packets saves the wave,
                    // with its own pressure as baseline; if no type 2 has been seen, wave is null
                    // and only the flags change.
                    if (!isWaveRestore) {	//当前是否已保存

                        if (wave != null) {
                            synchronized (wave) {
                                wave.setPrimaryDatas(primaryDatas);
                                wave.setWave_baseline((float) pressure);

                                allWaves.add(wave);

                                isWaveRestore = true;
                            }
                        }
                    }
                    break;
                case 4:     //R04
                    Log.i("oottgg", "checkOut:" + 4 + " " + System.currentTimeMillis());
                    break;
            }
        }
    }

}
