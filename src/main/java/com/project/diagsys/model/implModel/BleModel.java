/*
 * Connects the app to a blood-pressure measuring device over Bluetooth Low Energy, sends it fixed
 * command frames and relays what it reports to the screen through a shared Handler. A scan stores
 * its results, connectBle picks the strongest matching device, and a successful connection
 * schedules, in order, the notification subscription, a device-type request and time calibration.
 * Each incoming packet is posted raw to the Handler and passed to BleDataStoreUtil, which reports
 * parsed values back through MyCheckCallBack. Static flags and counters shared between the write
 * callbacks, the notify callback and MyCheckCallBack drive the retry limits and decide when a
 * finished test is reported.
 */
package com.project.diagsys.model.implModel;

import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.project.diagsys.application.MyApplication;
import com.project.diagsys.bean.PressureTestResult;
import com.project.diagsys.bean.Wave_bc;
import com.project.diagsys.callback.BleCallBack;
import com.project.diagsys.callback.CheckCallBack;
import com.project.diagsys.model.IBleModel;
import com.project.diagsys.util.BleDataStoreUtil;
import com.project.diagsys.util.DataTransferUtil;
import com.project.diagsys.util.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * Process-wide singleton; the static fields below are shared by every caller of getInstance and by
 * the nested callback class.
 */
public class BleModel implements IBleModel {

    /**
     * Cleared in place by testFinish but replaced with a new list by clearAllWaves, so an outside
     * reference only follows the first.
     */
    public ArrayList<Wave_bc> allWaves = new ArrayList<>();

    /**
     * Set by checkSuccess for report types 1, 2 and 3; testFinish builds a result only when all
     * three are true, then resets them together.
     */
    private static volatile Boolean RecieveR01 = new Boolean(false); //是否接收到了R01、R02、R03的数据
    private static volatile Boolean RecieveR02 = new Boolean(false);
    private static volatile Boolean RecieveR03 = new Boolean(false);

    //测血压指令1：ae
    public static boolean s01IsSuccess = false;//S01指令发送是否成功
    /**
     * Counts successful S01 writes; the third write with still no notification ends the retries.
     */
    private int countS01 = 0;//调用3次便发送失败

    //测心率指令S03：be
    public static boolean s03IsSuccess = false;//S03指令发送是否成功
    private int countS03 = 0;

    /**
     * Set only through setTimeFixIsSuccess, which MyCheckCallBack calls on the time check outcome
     * from BleDataStoreUtil.
     */
    public static boolean timeFixIsSuccess = false;//时间校准指令发送是否成功
    private int countTimeFix = 0;

    /**
     * Set true after testFinish posts a result; checkSuccess and onDisConnected set it back to
     * false.
     */
    public static Boolean pressureTestIsFinish = new Boolean(false);//true为测量结束
    private static BleModel instance;
    /**
     * Static, so each getInstance call redirects every later message, including those from
     * callbacks already queued, to the newest handler.
     */
    private static volatile Handler mHandler;
    public static boolean isViewQuit;
    /**
     * Created once in the constructor; this class only clears it, in testFinish.
     */
    public static Queue<Double> queue;
    /**
     * Set when a command gets three writes without the expected reply; nothing in this class
     * resets it.
     */
    public static boolean isTestFailed;//发送控制指令次数超过限制
    public static double realPressure = 0;//实时压力
    public static int realHeartRate = 0;//实时心率
    public static float realTemperature = 0;//实时温度
    private BleDevice device;
    private List<BleDevice> scanResultList;
    private MyCheckCallBack myCheckCallBack;
    //用于波形校验的最大波形幅值
    public static double maxPressure;
    public static boolean bleConnectState;
    public BleDataStoreUtil bleDataStroeUtil;//检测数据的类
    public PressureTestResult result;

    /**
     * Same characteristic value as the HC transmit and receive characteristics below.
     */
    public static String HEART_RATE_MEASUREMENT = "0000ffe1-0000-1000-8000-00805f9b34fb";

    /**
     * For the HC set, transmit and receive use the same service and the same characteristic, so
     * writes and notifications share one endpoint.
     */
    public static String SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static String CHARA_UUID_TX_HC = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static String SERVICE_UUID_TX_HC = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static String CHARA_UUID_RX_HC = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static String SERVICE_UUID_RX_HC = "0000ffe0-0000-1000-8000-00805f9b34fb";

    /*
     *
     * XCD 设备蓝牙发送接收的UUID
     * */
    public static String CHARA_UUID_TX_XCD = "0000ffe9-0000-1000-8000-00805f9b34fb";  //发送
    public static String SERVICE_UUID_TX_XCD = "0000ffe5-0000-1000-8000-00805f9b34fb";

    public static String CHARA_UUID_RX_XCD = "0000ffe4-0000-1000-8000-00805f9b34fb";  //接收
    public static String SERVICE_UUID_RX_XCD = "0000ffe0-0000-1000-8000-00805f9b34fb";

    /**
     * Chosen in connectBle from the target's name and read by the delayed notify subscription and
     * by every write; they stay null until connectBle has picked a device.
     */
    public String CHARA_UUID_TX;
    public String SERVICE_UUID_TX;
    public String CHARA_UUID_RX;
    public String SERVICE_UUID_RX;

    /**
     * Counts received notification packets; this class only increments it.
     */
    private static volatile int dataSum = 0;
    /**
     * Throttles realtime pressure posts for type 1 reports; reset to 0 by every
     * MsgSendRealtimePreHR.
     */
    public static int countDelay = 0;//用于显示实时压力、心率画面的延迟

    /**
     * Only the first getInstance call reaches this, so the queue is created once for the life of
     * the process.
     */
    private BleModel(final Handler handler) {
        mHandler = handler;
        queue = new LinkedList<>();
    }

    /**
     * Lazy creation with no locking, so it relies on being called from one thread; every call
     * still swaps in the given handler.
     */
    public static BleModel getInstance(final Handler handler) {
        if (instance == null) {
            instance = new BleModel(handler);
        }
        setHandler(handler);
        return instance;
    }

    private static void setHandler(final Handler mhandler) {
        mHandler = mhandler;
    }

    /**
     * Reports synchronously through the callback from the adapter's current on/off state, without
     * asking the user to enable it.
     */
    @Override
    public void checkBleState(BleCallBack callBack) {
        boolean isBleOpen;
        //检查蓝牙是否开启
        isBleOpen = BleManager.getInstance().isBlueEnable();
        if (isBleOpen) {
            callBack.Onsuccessed();
        } else {
            callBack.Onfailed();
        }
    }

    @Override
    public void initAndScanBle() {
        // The scan rule must be registered before scanning, because the scan uses whatever rule
        // was last initialised.
        setScanRule();
        startScan();
    }

    @Override
    public void stopScanBle() {
        // Only drops the stored device reference; later writes then take the null-device branch in
        // writeData2Ble.
        clearBleParameter();
    }


    /**
     * The per-device callbacks are empty, so results arrive only once the 4000 ms timeout set in
     * setScanRule ends the scan.
     */
    private void startScan() {
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {

            }

            @Override
            public void onScanning(BleDevice bleDevice) {

            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // Kept for connectBle; until a scan has finished the list is null and connectBle
                // returns without posting anything.
                BleModel.this.scanResultList = scanResultList;
                //扫描结束
                mHandler.sendEmptyMessage(260);
            }
        });
    }

    /**
     * All work after connecting is driven by this callback, which runs later, after connectBle has
     * already set the UUID fields.
     */
    private void connect(final BleDevice bleDevice) {
        BleGattCallback bleGattCallback = new BleGattCallback() {
            @Override
            public void onStartConnect() {

            }

            @Override
            public void onConnectFail(BleException exception) {
                //连接失败
                mHandler.sendEmptyMessage(259);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Requests an MTU of 23 and ignores the outcome; both callbacks are empty.
                setMtu(bleDevice, 23);
                /*保存连接的设备和蓝牙GATT对象*/
                MyApplication.setDevice(bleDevice);
                MyApplication.setBluetoothGatt(gatt);
                myCheckCallBack = new MyCheckCallBack(BleModel.this);
                bleDataStroeUtil = BleDataStoreUtil.getInstance(myCheckCallBack);
                device = bleDevice;
                // The three delayed steps run at 300, 500 and 800 ms, so notifications are
                // subscribed before the device-type request and time calibration are written, and
                // replies can reach onCharacteristicChanged.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Subscribes on the receive UUIDs chosen in connectBle, which by this
                        // point are set, since they were assigned right after connect returned.
                        BleManager.getInstance().notify(
                                device,
                                SERVICE_UUID_RX,
                                CHARA_UUID_RX,
                                new BleNotifyCallback() {
                                    @Override
                                    public void onNotifySuccess() {
                                    }

                                    @Override
                                    public void onNotifyFailure(BleException exception) {
                                    }

                                    @Override
                                    public void onCharacteristicChanged(byte[] data) {
                                        // Any packet counts as the reply to a pending S01 or S03;
                                        // with both flags false, the first packet posts 261 twice.
                                        if (!s01IsSuccess) {
                                            mHandler.sendEmptyMessage(261);
                                            s01IsSuccess = true;
                                        }
                                        if (!s03IsSuccess) {

                                            mHandler.sendEmptyMessage(261);
                                            s03IsSuccess = true;
                                        }
                                        // The raw bytes are posted before parsing, so the handler
                                        // sees every packet even when checkData reports nothing
                                        // for it.
                                        Message message = Message.obtain(mHandler, 265);
                                        Bundle bundle = new Bundle();
                                        bundle.putByteArray("data", data);
                                        message.setData(bundle);
                                        mHandler.sendMessage(message);
                                        dataSum++;
                                        Log.i("BLE","checkData: 收到测量数据包"+ Arrays.toString(data));
                                        // onDestory nulls the store util, so a packet arriving
                                        // afterwards recreates it with the existing callback.
                                        if (bleDataStroeUtil == null) {
                                            Log.i("BLE","bleDataStroeUtil = null ");
                                            bleDataStroeUtil = BleDataStoreUtil.getInstance(myCheckCallBack);
                                        }
                                        // Parsing may call back synchronously into
                                        // MyCheckCallBack, which updates the shared realtime
                                        // values and flags.
                                        bleDataStroeUtil.checkData(data);
                                        if (pressureTestIsFinish) {
                                            Log.i("BLE","return");
                                            return;
                                        }
                                    }
                                }
                        );
                    }
                }, 300);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //请求获取设备类型
                        write2Ble(6);
                    }
                }, 500);
                // Time calibration is sent last; the connected message follows 500 ms later, 1300
                // ms after the connection succeeded.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        timeCalibration();
                        //连接成功
                        mHandler.sendEmptyMessageDelayed(256, 500);
                    }
                }, 800);

            }

            // Clears the shared device and GATT in MyApplication but leaves this object's device
            // field, so writeData2Ble still sees a device after a drop.
            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                Log.i("BLE","onDisConnected: ");
                pressureTestIsFinish = false;//测量是否结束，并非是否断开连接
                Toast.makeText(MyApplication.getContext(), "蓝牙已断开", Toast.LENGTH_SHORT).show();
                //连接已断开
                mHandler.sendEmptyMessage(273);
                MyApplication.setDevice(null);
                MyApplication.setBluetoothGatt(null);
            }
        };
        BleManager.getInstance().connect(bleDevice, bleGattCallback);
    }

    private void setMtu(BleDevice bleDevice, int mtu) {
        BleManager.getInstance().setMtu(bleDevice, mtu, new BleMtuChangedCallback() {
            @Override
            public void onSetMTUFailure(BleException exception) {
            }

            @Override
            public void onMtuChanged(int mtu) {
            }
        });
    }

    /**
     * All filters are null, so every advertising device is reported; the names are matched later,
     * in connectBle.
     */
    private void setScanRule() {
        UUID[] serviceUuids = null;
        String[] names = null;
        String mac = null;
        boolean isAutoConnect = true;
        BleScanRuleConfig build = new BleScanRuleConfig.Builder()
                .setServiceUuids(serviceUuids)      // 只扫描指定的服务的设备，可选
                .setDeviceName(true, names)   // 只扫描指定广播名的设备，可选
                .setDeviceMac(mac)                  // 只扫描指定mac的设备，可选
                .setAutoConnect(isAutoConnect)      // 连接时的autoConnect参数
                .setScanTimeOut(4000)              // 扫描超时时间
                .build();
        BleManager.getInstance().initScanRule(build);
    }

    @Override
    public void connectBle() {
        // Devices without a name are skipped; the rest must start with the first three characters
        // of MyApplication's device name, which must be at least three long for substring to
        // succeed.
        if (scanResultList == null) {
            return;
        }
        //待连接的蓝牙设备列表
        List<BleDevice> connectDevice =new ArrayList<>();
        for (BleDevice bleDevice : scanResultList) {
            if (bleDevice.getName()!=null) {
                Log.i("BleMode", "onScanFinished: " + bleDevice.getName()+"   DeviceName : "+MyApplication.getDeviceName());
                // For example, a configured name starting "JLY" keeps "JLY-01" and any other
                // scanned name beginning "JLY".
                if (bleDevice.getName().startsWith(MyApplication.getDeviceName().substring(0, 3))) {
                    connectDevice.add(bleDevice);
                }

            }
        }
        // With no match it posts 259 and does not connect; otherwise the strongest signal wins.
        if(connectDevice.size()==0){
            //连接失败
            mHandler.sendEmptyMessage(259);
        }else{
            //根据RSSI对搜到的设备进行排序
            Collections.sort(connectDevice, new MyCompare());
            //选择RSSI最大的设备进行连接
            connect(connectDevice.get(0));
            // "MXY-01" and "JLY-01" use the HC UUID set; any other matching name uses the XCD set.
            if (!connectDevice.get(0).getName().equals("MXY-01")) {
              if (!connectDevice.get(0).getName().equals("JLY-01"))
              {
                  CHARA_UUID_TX = CHARA_UUID_TX_XCD;
                  SERVICE_UUID_TX = SERVICE_UUID_TX_XCD;
                  CHARA_UUID_RX = CHARA_UUID_RX_XCD;
                  SERVICE_UUID_RX = SERVICE_UUID_RX_XCD;
              }
                else {
                  CHARA_UUID_TX = CHARA_UUID_TX_HC;
                  SERVICE_UUID_TX = SERVICE_UUID_TX_HC;
                  CHARA_UUID_RX = CHARA_UUID_RX_HC;
                  SERVICE_UUID_RX = SERVICE_UUID_RX_HC;}
            } else {
                CHARA_UUID_TX = CHARA_UUID_TX_HC;
                SERVICE_UUID_TX = SERVICE_UUID_TX_HC;
                CHARA_UUID_RX = CHARA_UUID_RX_HC;
                SERVICE_UUID_RX = SERVICE_UUID_RX_HC;
            }
            Log.i("BleMode", "BLE Targets name: " + connectDevice.get(0).getName());
            //正在连接
            mHandler.sendEmptyMessage(274);
        }
    }
    //排序类
    class MyCompare implements Comparator{

        /**
         * Orders by descending RSSI: with -60 and -75 dBm, -60 returns -1 and sorts first, so
         * index 0 is the strongest device.
         */
        @Override
        public int compare(Object o1, Object o2) {
            BleDevice ble1 = (BleDevice) o1;
            BleDevice ble2 = (BleDevice) o2;
            if (ble1.getRssi() < ble2.getRssi()) {
                return 1;
            }
            if (ble1.getRssi() > ble2.getRssi()) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Disconnects the device held in MyApplication, not this object's device field.
     */
    public void disConnectBle() {
        BleManager.getInstance().disconnect(MyApplication.getDevice());
    }

    /**
     * Orders 0, 3 and 5 are retried up to three successful writes; the others are sent once, with
     * order 1 reporting success as 262 and orders 2 and 4 reporting nothing.
     */
    @Override
    public void write2Ble(final int orderType) {
        switch (orderType) {
            case 0://控制蓝牙发送测量指令S01
                // A new S01 starts a fresh three-write count only when the last one was answered;
                // an unanswered retry keeps counting.
                if(s01IsSuccess) {
                    countS01 = 0;
                    s01IsSuccess = false;
                }
                writeData2Ble(DataTransferUtil.hexStr2Bytes("AA01020001AE"), orderType);
                break;
            case 1://控制蓝牙发送停止测量指令S02
                writeData2Ble(DataTransferUtil.hexStr2Bytes("AA01020002AF"), orderType);
                break;
            case 2:
                writeData2Ble(DataTransferUtil.hexStr2Bytes("AA03020108B8"), orderType);
                break;
            case 3://测量心率S03
                if(s03IsSuccess) {
                    countS03 = 0;
                    s03IsSuccess = false;
                }
                writeData2Ble(DataTransferUtil.hexStr2Bytes("AA11020001BE"), orderType);
                break;
            case 4://停止测量心率S04
                writeData2Ble(DataTransferUtil.hexStr2Bytes("AA11020002BF"), orderType);
                break;
            case 5://下发时间校准指令
                // Once the time check has passed, later requests are dropped and the counter reset
                // without writing anything.
                if (timeFixIsSuccess) {
                    countTimeFix = 0;
                    return;
                }
                // Unlike the fixed frames, the calibration frame is built from the current time
                // each time it is sent.
                writeData2Ble(DataTransferUtil.hexStr2Bytes(TimeUtil.getTimeFixOrder()), orderType);
                break;
            case 6://请求发送获取设备类型指令
                writeData2Ble(DataTransferUtil.hexStr2Bytes("AA04020104B5"), orderType);
                break;
            default:
                break;
        }
    }

    /**
     * A null device means no connection is usable, so instead of writing it disconnects whatever
     * MyApplication holds.
     */
    private void writeData2Ble(byte[] buffer, final int orderType) {
        if (device == null) {
            Log.i("BLE","设备为空！！");
            disConnectBle();
            return;
        }
        BleManager.getInstance().write(
                device,
                SERVICE_UUID_TX,
                CHARA_UUID_TX,
                buffer,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        // Success here only means the frame was written; the per-order logic then
                        // waits 200 ms and checks whether a reply has set the matching flag.
                        switch (orderType) {
                            case 0:
                                countS01++;
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Trace: write 1 sets count 1 and resends, write 2 sets 2
                                        // and resends, write 3 sets 3; with still no packet, 257
                                        // is posted and the count resets.
                                        if (countS01 == 3 && !s01IsSuccess) {
                                            countS01 = 0;
                                            //写入失败
                                            isTestFailed = true;
                                            s01IsSuccess = false;
                                            mHandler.sendEmptyMessage(257);
                                        } else if (!s01IsSuccess) {
                                            write2Ble(0);
                                        }
                                    }
                                }, 200);
                                break;
                            case 1:
                                mHandler.sendEmptyMessage(262);
                                break;
                            case 3:
                                // Same three-write limit as S01 applied to S03; a late packet
                                // setting s03IsSuccess stops the resends.
                                countS03++;
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (countS03 == 3 && !s03IsSuccess) {
                                            countS03 = 0;
                                            isTestFailed = true;
                                            s01IsSuccess = false;
                                            mHandler.sendEmptyMessage(257);
                                        } else if (!s03IsSuccess) {
                                            write2Ble(3);
                                        }
                                    }
                                }, 200);
                                break;
                            case 5:
                                // After three unanswered calibration writes, only isTestFailed is
                                // set; no message is posted to the handler.
                                countTimeFix++;
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        /*发送三次未收到数据包回调*/
                                        if (countTimeFix == 3 && !timeFixIsSuccess) {
                                            // Reset here so a later timeCalibration call starts a
                                            // fresh three-write count.
                                            countTimeFix = 0;
                                            isTestFailed = true;
                                        } else if (!timeFixIsSuccess) {
                                            if (!timeFixIsSuccess)
                                                write2Ble(5);
                                        } else {
                                            countTimeFix = 0;
                                        }
                                    }
                                }, 200);

                                break;
                            case 6:
                                Log.i("lllx", "onWriteSuccess: 获取设备类型指令发送成功");
                                break;
                            default:
                                break;
                        }

                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        //延时后重发
                        mHandler.postDelayed(new Runnable() {
                            // A failed write is resent after 200 ms without touching the counters,
                            // so failures alone never reach the three-write limit.
                            @Override
                            public void run() {
                                write2Ble(orderType);
                            }
                        }, 200);
                    }
                }
        );
    }

    /**
     * Later writes then go through the disconnect branch in writeData2Ble until a new connection
     * sets the device again.
     */
    public void clearBleParameter() {
        device = null;
    }

    /**
     * Needs a connection first, since the store util is created only in onConnectSuccess and
     * nulled by onDestory.
     */
    @Override
    public void clearBleDataStoreUtil() {
        bleDataStroeUtil.clear();
        maxPressure = 0;
    }

    /**
     * Sent once with no retry; the outcome is reported as 263 or 264 with the parameter type in
     * arg1, so the handler can tell which setting the reply belongs to.
     */
    @Override
    public void paramConfig(final int type, float value) {
        BleManager.getInstance().write(
                device,
                SERVICE_UUID_TX,
                CHARA_UUID_TX,
                DataTransferUtil.param2ByteData(type, value),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Message msg = Message.obtain();
                        msg.what = 263;
                        msg.arg1 = type;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Message msg = Message.obtain();
                        msg.what = 264;
                        msg.arg1 = type;
                        mHandler.sendMessage(msg);
                    }
                }
        );
    }

    /**
     * A new list rather than clear(), so holders of the previous list keep its contents.
     */
    public void clearAllWaves() {
        allWaves = new ArrayList<Wave_bc>();
    }

    /*下发时间校准指令*/
    public void timeCalibration() {
        // Goes through order 5, which skips the write once the time check has already succeeded.
        write2Ble(5);
    }

    /**
     * Static so the nested MyCheckCallBack can set it without holding the model.
     */
    public static void setTimeFixIsSuccess(boolean timeFixIsSuccess) {
        BleModel.timeFixIsSuccess = timeFixIsSuccess;
    }

    @Override
    public void onDestory() {
        // Callbacks may still arrive after this; a handler without handleMessage drops them
        // until getInstance hands in a new one.
        mHandler = new Handler(Looper.getMainLooper());
        // Only clears and drops the parser; the device, connection and static flags are left as
        // they are.
        if (bleDataStroeUtil!=null){
            bleDataStroeUtil.clear();
            bleDataStroeUtil = null;
        }
    }

    /**
     * Static nested class with a weak reference, so BleDataStoreUtil holding this callback does
     * not keep the model reachable.
     */
    private static class MyCheckCallBack implements CheckCallBack {
        private WeakReference<BleModel> modelWeakReference;


        private MyCheckCallBack(BleModel model) {
            modelWeakReference = new WeakReference<>(model);
        }

        /**
         * Type 1 and 3 reports carry pressure, type 2 carries heart rate and temperature; any
         * report also marks the test as not finished.
         */
        @Override
        public void checkSuccess(double pressure, int heartRate, float temperature, int type) {
            pressureTestIsFinish = false;
            // The single bar evaluates both comparisons, which gives the same result as a logical
            // or here.
            if (type == 1 | type == 3) {
                realPressure = pressure;

            }
            if (type == 2) {
                realHeartRate = heartRate;
                realTemperature = temperature;
            }
            switch (type) {
                case 1:
                    synchronized (RecieveR01) {
                        RecieveR01 = true;
                    }
                    break;
                case 2:
                    synchronized (RecieveR02) {
                        RecieveR02 = true;
                    }
                    break;
                case 3:
                    // The peak used for waveform checks counts only type 3 pressures that arrive
                    // after a type 2 report.
                    if (RecieveR02) {
                        maxPressure = maxPressure > pressure ? maxPressure : pressure;
                    }
                    synchronized (RecieveR03) {
                        RecieveR03 = true;
                    }
                    break;
            }
            // Type 1 is throttled: calls 1 to 50 raise countDelay from 0 to 50, call 51 posts and
            // resets it, so one in every 51 reaches the screen; type 3 always posts.
            if (type == 1) {
                if ( countDelay == 50) {
                    MsgSendRealtimePreHR(pressure, heartRate);
                } else {
                    countDelay++;
                }
            } else if (type == 3) {
                MsgSendRealtimePreHR(pressure, heartRate);
            }
        }

        /**
         * Ignored unless reports of all three types arrived since the last result, so a finish
         * call without them posts nothing.
         */
        @Override
        public void testFinish(float ssbp, float sdbp, int heartRate, float temperature) {
            if (RecieveR01 && RecieveR02 && RecieveR03) {
                BleModel bleModel = modelWeakReference.get();
                bleModel.result = new PressureTestResult();
                // Pressures are truncated by the int cast, so 119.8 is stored as 119.
                bleModel.result.setHighPre((int) ssbp);
                bleModel.result.setLowPre((int) sdbp);
                bleModel.result.setHeartRate(heartRate);
                bleModel.result.setTeamperature(temperature);
                Message msg = Message.obtain();
                msg.what = 272;
                Bundle data = new Bundle();
                data.putParcelable("result", bleModel.result);
                msg.setData(data);
                mHandler.sendMessage(msg);
                pressureTestIsFinish = true;
                queue.clear();
                bleModel.allWaves.clear();
                // Resetting the flags means the next result needs all three report types again.
                RecieveR01 = RecieveR02 = RecieveR03 = false;
            }
        }

        @Override
        public void timeCheckFailed() {
            setTimeFixIsSuccess(false);
        }

        @Override
        public void timeCheckSuccess() {
            setTimeFixIsSuccess(true);
        }

        /**
         * The heart rate is widened to double so both values fit one array, pressure at index 0
         * and heart rate at index 1.
         */
        public void MsgSendRealtimePreHR(double pressure, int heartRate) {
            double[] realPreHeart = {pressure, heartRate};
            Message msg = Message.obtain();
            msg.what = 775;
            Bundle data = new Bundle();
            data.putDoubleArray("realtime_pre_hr", realPreHeart);
            msg.setData(data);
            mHandler.sendMessage(msg);
            countDelay = 0;
        }

        @Override
        public void realTimeTemperature(int temp) {
            Message msg = Message.obtain();
            msg.what = 774;
            Bundle data = new Bundle();
            data.putInt("realtime_temp", temp);
            msg.setData(data);
            mHandler.sendMessage(msg);
        }

        /**
         * Array order is channel, impedance, phase, which the receiving handler must read by
         * index.
         */
        @Override
        public void realTimeVoltage(double channel, double impedance, double phase) {
            double[] arr = {channel, impedance, phase};
            Message msg = Message.obtain();
            msg.what = 784;
            Bundle data = new Bundle();
            data.putDoubleArray("realtime_voltage", arr);
            msg.setData(data);
            mHandler.sendMessage(msg);
        }

        /**
         * The parsed device type is posted as 514 under the key device_id.
         */
        @Override
        public void deviceId(int deviceId) {
            Message message = Message.obtain();
            message.what = 514;
            Bundle bundle = new Bundle();
            bundle.putInt("device_id", deviceId);
            message.setData(bundle);
            mHandler.sendMessage(message);
        }
    }
}
