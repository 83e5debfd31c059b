/*
 * Turns byte chunks given to checkData into decoded readings sent to a shared CheckCallBack. Each
 * chunk becomes a task on a single-thread executor. The task appends the chunk to the static
 * buffer allData, then scans it for frames: byte 0xAA, a type byte, a positive length byte n, n
 * payload bytes and a checksum byte. takeValidData moves one whole frame into validData, and
 * checkOut verifies its checksum and decodes it by type. Decoded values stay in instance fields
 * between frames.
 */
package com.project.diagsys.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.project.diagsys.application.MyApplication;
import com.project.diagsys.callback.CheckCallBack;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BleDataStoreUtil {
	int communicationType;
    int equipType;
	// 单例模式
	private static BleDataStoreUtil instance;
	private static boolean isTestAgain = false;
	/**
	 * Replaced on every getInstance call, so the latest caller receives all results.
	 */
	public static CheckCallBack weakReferencecallBack;
	/**
	 * Holds unparsed bytes in arrival order. The scan and the frame extraction both hold its lock.
	 */
	private static volatile ArrayList<Byte> allData;
	/**
	 * Holds one frame: header, type, length, payload and checksum.
	 */
	private ArrayList<Byte> validData;

	private int validLen = 0;

	/**
	 * Payload bytes are masked to 0..255 before use.
	 */
	int DATA1, DATA2, DATA3, DATA4, DATA5, DATA6, DATA7, DATA8;
	private HandlerThread handlerThread;
	private ExecutorService singleThreadPool;
	private boolean isThreadRun = false;

	/**
	 * These values persist between frames. Type 1 and 3 callbacks therefore report the heartrate
	 * and temperature of the latest frame that set them.
	 */
	double pressure = 0;
	int heartrate = 0;
	float temperature = 0;
	float lowpressure = 0;
	float highpressure = 0;
	int voltage = 0;
	DevCtrlJsInterface devCtrlJsInterface = DevCtrlJsInterface.getInstance(null);

	private Handler bsHandler;
	private Handler mhandler;

	private BleDataStoreUtil(CheckCallBack callBack) {

		if (allData == null) {
			allData = new ArrayList<>();
		}
		weakReferencecallBack = callBack;
		mhandler = new Handler(Looper.getMainLooper());
	}

	// 创建实例
	public static BleDataStoreUtil getInstance(CheckCallBack callBack) {
		if (instance == null) {
			synchronized (BleDataStoreUtil.class) { // 双重检查
				if (instance == null) {
					instance = new BleDataStoreUtil(callBack);
				}
			}
		}
		weakReferencecallBack = callBack;
		return instance;
	}

	public static void setAllData (){
		allData=new ArrayList<>();
		Log.i("zt", "setAllData: 新建alldata");
	}

	/**
	 * After shutdownNow, the cleared flag makes the next checkData build a new executor.
	 */
	public void stopThread() {
		isThreadRun = false;
		if (singleThreadPool != null) {
			singleThreadPool.shutdownNow();
		}
	}

	/**
	 * With one worker thread, chunks join the buffer in the order they were submitted.
	 */
	public void checkData(byte[] values) {
		if (!isThreadRun) {
			isThreadRun = true;
			singleThreadPool = Executors.newSingleThreadExecutor();
		}
		CheckRunnable checkRunnable = new CheckRunnable(values);
		if (!singleThreadPool.isShutdown()) {
			singleThreadPool.execute(checkRunnable);
		}
	}

	/**
	 * The low 8 bits of the sum of the first inLen+3 bytes must equal the following byte. For AA
	 * 01 04 00 00 27 10, the sum is 230, so the checksum must be 0xE6. On a mismatch the frame is
	 * dropped, since it has already left the buffer.
	 */
	private void checkOut(int inLen, int type) {
		byte check = 0;
		for (int i = 0; i < inLen + 3; i++) {
			check = (byte) (check + validData.get(i));
		}
		if (check == validData.get(3 + inLen)) {

			switch (type) {
			case 1:
				// 压力
				DATA1 = validData.get(3) & (0xFF);
				DATA2 = validData.get(4) & (0xFF);
				DATA3 = validData.get(5) & (0xFF);
				DATA4 = validData.get(6) & (0xFF);
				// Four payload bytes form a big-endian int, which is divided by 100000. For
				// example, 00 00 27 10 gives 10000, which becomes 0.1.
				pressure = (DATA1 << 24 | DATA2 << 16 | DATA3 << 8 | DATA4)/100000.0;

				weakReferencecallBack.checkSuccess (pressure,heartrate,temperature,type);
				break;
			case 2:
				// 光电 1压力 2 心率 1 温度
				DATA1 = validData.get(3) & (0xFF);
				DATA2 = validData.get(4) & (0xFF);
				DATA3 = validData.get(5) & (0xFF);
				DATA4 = validData.get(6) & (0xFF);
				DATA5 = validData.get(7) & (0xFF);
				DATA6 = validData.get(8) & (0xFF);
				DATA7 = validData.get(9) & (0xFF);
				DATA8 = validData.get(10) & (0xFF);
				pressure = (DATA1 << 24 | DATA2 << 16 | DATA3 << 8 | DATA4)/100000.0;
				heartrate = (DATA5 << 8 | DATA6);
				// Two bytes divided by 100. For example, 0E 42 gives 3650, which becomes 36.5.
				temperature = (DATA7 << 8 | DATA8) * 1.0F / 100;

                weakReferencecallBack.checkSuccess (pressure,heartrate,temperature,type);
                Log.i("BLE", "WavePress: " + pressure);
				break;
			case 3:
				//DC
				DATA1 = validData.get(3) & (0xFF);
				DATA2 = validData.get(4) & (0xFF);
				DATA3 = validData.get(5) & (0xFF);
				DATA4 = validData.get(6) & (0xFF);
				pressure = (DATA1 << 24 | DATA2 << 16 | DATA3 << 8 | DATA4)/100000.0;
				weakReferencecallBack.checkSuccess (pressure,heartrate,temperature,type);
				Log.i("BLE", "Baseline: " + pressure);
				break;
			case 4:
				// 压差
				DATA1 = validData.get(3) & (0xFF);
				DATA2 = validData.get(4) & (0xFF);
				DATA3 = validData.get(5) & (0xFF);
				DATA4 = validData.get(6) & (0xFF);
				DATA5 = validData.get(7) & (0xFF);
				DATA6 = validData.get(8) & (0xFF);
				DATA7 = validData.get(9) & (0xFF);
				DATA8 = validData.get(10) & (0xFF);
				highpressure = (DATA1 << 8 | DATA2);
				lowpressure = (DATA3 << 8 | DATA4);
				heartrate = (DATA5 << 8 | DATA6);
				temperature = (DATA7 << 8 | DATA8) * 1.0F / 100;

                weakReferencecallBack.testFinish ( highpressure, lowpressure, heartrate, temperature);
                // Clearing the buffer also discards any bytes received after this frame, which
                // ends the scan loop.
                allData.clear ();
                validData.clear ();
				break;
			case 5:
				DATA5 = validData.get(7) & (0xFF);
				DATA6 = validData.get(8) & (0xFF);
				DATA7 = validData.get(9) & (0xFF);
				DATA8 = validData.get(10) & (0xFF);
				heartrate = (DATA5 << 8 | DATA6);
				temperature = (DATA7 << 8 | DATA8) * 1.0F / 100;
                // Both pressures are reported as 0.
                weakReferencecallBack.testFinish ( 0, 0, heartrate, temperature);
                allData.clear ();
                validData.clear ();
				break;
			case 6:
			    // 进行时间校准的回调

                DATA1 = validData.get(4);
                if(DATA1 == 0x01){
                    weakReferencecallBack.timeCheckSuccess ();
                }else if (DATA1 == 0x02){
                    weakReferencecallBack.timeCheckFailed ();
                }
                break;
			case 7:
			Log.i("BLE","07: ok");
				DATA1 = validData.get(3) & (0xFF);
				DATA2 = validData.get(4) & (0xFF);
				DATA3 = validData.get(5) & (0xFF);
				DATA4 = validData.get(6) & (0xFF);
				communicationType = DATA1;
				// Bytes 2–4 form a 24-bit id; for example, 00 01 02 gives 258. It is also stored
				// application-wide.
				equipType = (DATA2 << 16 | DATA3 << 8 | DATA4);
				MyApplication.setCommunicationType(communicationType);
				MyApplication.setEquipType(equipType);
				Log.i("BLE","communicationType: "+communicationType+"     equipType"+equipType);
				weakReferencecallBack.deviceId ( equipType);
				break;
			case 8:
			Log.i("BLE","08: ok");
				DATA1 = validData.get(3) & (0xFF);
				DATA2 = validData.get(4) & (0xFF);
				DATA3 = validData.get(5) & (0xFF);
				DATA4 = validData.get(6) & (0xFF);
				// The first two payload bytes are ignored.
				int temperatureShow = (DATA3<<8 | DATA4) ;
				weakReferencecallBack.realTimeTemperature ( temperatureShow);
				break;
			case 51:
				int channel=0;
				double impedance=0;
				double phase=0;
				// A 4-byte payload sets only a raw 24-bit impedance. An 8-byte payload adds the
				// channel, impedance divided by 100 and phase divided by 1000000. Any other length
				// reports all zeros.
				if(inLen==4){
					DATA1 = validData.get(3) & (0xFF);
					DATA2 = validData.get(4) & (0xFF);
					DATA3 = validData.get(5) & (0xFF);
					DATA4 = validData.get(6) & (0xFF);
					impedance = (DATA2 << 16 | DATA3 << 8 | DATA4);
					Log.i("BLE","jly_data: impedance: "+impedance);
				}else if(inLen==8){
					DATA1 = validData.get(3) & (0xFF);
					DATA2 = validData.get(4) & (0xFF);
					DATA3 = validData.get(5) & (0xFF);
					DATA4 = validData.get(6) & (0xFF);
					DATA5 = validData.get(7) & (0xFF);
					DATA6 = validData.get(8) & (0xFF);
					DATA7 = validData.get(9) & (0xFF);
					DATA8 = validData.get(10) & (0xFF);


					channel=DATA1;
					impedance = (DATA2 << 16 | DATA3 << 8 | DATA4)*1.0F/100;
					phase=(DATA5 << 24 | DATA6 << 16|DATA7 << 8|DATA8)/1000000.0;
					
					Log.i("BLE","jly_data channel: "+channel +"impedance: "+ impedance+"phase" +phase);
				}

				weakReferencecallBack.realTimeVoltage(channel,impedance,phase);
				break;
			default:
				break;

			}
		}
	}

	/**
	 * Removes validLen2+4 bytes from the front of the buffer. The caller already holds the lock,
	 * and Java locks are reentrant.
	 */
	private void takeValidData(int validLen2) {
		validData = new ArrayList<Byte>();
		try {
			synchronized (allData) {
				for (int i = 0; i < validLen2 + 3 + 1; i++) {
					validData.add(allData.remove(0));
				}
			}
		} catch (RuntimeException e) {
			
		}

	}

	class CheckRunnable implements Runnable {

		private byte[] byteData;

		public CheckRunnable(byte[] values) {
			this.byteData = values;
		}

		@Override
		public void run() {
			synchronized (allData) {
				for (byte b : byteData) {
					allData.add(Byte.valueOf(b));
				}
				// Scanning waits for at least 8 bytes, so a frame with fewer than 4 payload bytes
				// waits for later data.
				while (allData.size() >= 8) {
					// Bytes are signed, so a length byte of 0x80 or more counts as negative. Such
					// a header is skipped as noise.
					if ((allData.get(0).equals((byte) 0xAA))&& allData.get(2)>0) {
						validLen = allData.get(2);
						// For an incomplete frame, the header stays at the front and the next
						// chunk retries it.
						if (allData.size() < validLen + 3 + 1) {
							break;
						}
						// Frame types map to decode types, with 0x05→7, 0x06→8 and 0x70→6. For an
						// unknown type one byte is dropped and the scan repeats.
						switch (allData.get(1)) {
						case 0x01:
							takeValidData(validLen);
							checkOut(validLen, 1);
							break;
						case 0x02:
							takeValidData(validLen);
							checkOut(validLen, 2);
							break;
						case 0x03:
							takeValidData(validLen);
							checkOut(validLen, 3);
							break;
						case 0x04:
							takeValidData(validLen);
							checkOut(validLen, 4);
							break;
						case 0x05:
							takeValidData(validLen);
							checkOut(validLen, 7);
							break;
						case 0x06:
							takeValidData(validLen);
							checkOut(validLen, 8);
							break;
						
						case 0x51:
							takeValidData(validLen);
							checkOut(validLen, 51);
							break;
						case 0x70:
							takeValidData(validLen);
							checkOut(validLen, 6);
							break;
						default:
							allData.remove(0);
							break;
						}

					} else {
						// Drops one byte at a time until a header lines up.
						allData.remove(0);
					}
				}

			}
		}
	}

	/**
	 * Stops the executor only; bytes already buffered remain.
	 */
	public void clear() {
		stopThread();

	}

}
