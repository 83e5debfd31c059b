/*
 * Coordinates a pressure measurement between a device model and a JS-side handler. The constructor
 * picks the USB path if any attached USB device has one of three listed vendor IDs, and the BLE
 * path otherwise. The chosen model posts numbered messages to a main-looper handler built by
 * setBleHandler or setOTGHandler, which calls presenter methods, updates BleModel static flags or
 * relays codes and values to devCtrlJsHandler. Byte chunks and results are handed to a background
 * HandlerThread, whose MyCallBack appends bytes to AllData and publishes the result, while the
 * static threadIsRun flag keeps ReceiveBleThread alive until a stop, failure or finish path clears
 * it.
 */
package com.project.diagsys.presenter.implPresenter;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.project.diagsys.application.MyApplication;
import com.project.diagsys.bean.PressureTestResult;
import com.project.diagsys.bean.Wave_bc;
import com.project.diagsys.model.implModel.BleModel;
import com.project.diagsys.model.implModel.UsbModel;
import com.project.diagsys.presenter.ITestPressureProcessPresenter;
import com.project.diagsys.util.BleDataStoreUtil;
import com.project.diagsys.view.implView.MainActivity;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Model与Presenter交互：
 * Model使用Handler将消息传至Presenter
 * Presenter通过Message的what来获取Model的数据
 * <p>
 * Presenter使用Model内的单例模式的iBleModel的方法进行功能的使用
 * 而调用的方法判断是在iBleModel中完成
 * 并且操作的变量大多数情况下为Model作用域
 */

public class TestPressureProcessPresenter implements ITestPressureProcessPresenter {
    /**
     * Assigned only on the BLE path and left null in USB mode, so code reachable from both paths
     * checks it before use.
     */
    public BleModel iBleModel;
    public ArrayList<Wave_bc> allWaves;
    public LinkedList<Double> hundredLists;
    /**
     * Written on the main looper from the "result" parcelable of message 272, then read on the
     * receiveData thread when MyCallBack copies it into resultBundle.
     */
    public PressureTestResult result;
    private int showCount = 0;
    private byte[] byteData;
    /**
     * Holds every byte received during the current measurement; startMeasureBlood clears it and
     * MyCallBack appends to it, both while synchronized on the list itself.
     */
    private ArrayList<Byte> AllData;
    private MainActivity mView;
    private Handler handler, mBleHandler, mOTGHandler;
    private Handler devCtrlJsHandler;
    private ReceiveBleThread mBleThread;
    /**
     * Volatile so the loop in ReceiveBleThread sees changes made on the main looper; static, so it
     * is shared by every presenter instance.
     */
    private static volatile boolean threadIsRun = true;
    /**
     * Set to true when a BLE stop finds no connected device; after that initAndConnectBle and the
     * reconnect on code 260 do nothing, and this class never resets it.
     */
    private volatile boolean isStopScanBle;
    private Bundle resultBundle;
    private boolean pressureTestIsFinish;
    public UsbModel usbModel;
    /**
     * Decided once in the constructor; every later branch between USB and BLE reads this value.
     */
    private boolean isOTG = false;

    public TestPressureProcessPresenter(MainActivity mView, Handler devCtrlJsHandler) {
        hundredLists = new LinkedList<>();
        this.mView = mView;
        this.devCtrlJsHandler = devCtrlJsHandler;

        UsbManager usbManager = (UsbManager) mView.getSystemService(Context.USB_SERVICE);
        // With no USB service or no attached devices, the BLE path is used.
        if (usbManager == null || usbManager.getDeviceList().size() == 0) {
            isOTG = false;
        } else {
            // The loop does not break and never resets the flag, so one matching device is enough:
            // devices with IDs 1155 and 9999 still give true.
            for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
                if (usbDevice.getVendorId() == 1155 || usbDevice.getVendorId() == 2689 || usbDevice.getVendorId() == 42512) {
                    // 支持的USB设备厂商ID
                    isOTG = true;
                }
            }
        }

        if (isOTG) {
            Log.i("zt", "isUsbEnable: true");
            setOTGHandler();
            // The handler is built before getInstance so the model receives a non-null target for
            // its messages.
            usbModel = UsbModel.getInstance(mView,mOTGHandler);
            // The command write2Usb(4) goes out only if the parameter check and the connection
            // both succeed; otherwise nothing is sent and no measurement starts here.
            if (usbModel.checkUsbParam()) {
                if (usbModel.connectDevice()) {
                    usbModel.write2Usb(4);
                }
            }
        } else {
            Log.i("zt", "ble::::::: ");
            setBleHandler();
            // The shared queue is replaced before the model is fetched, so data queued by an
            // earlier session is dropped.
            BleModel.queue = new LinkedList<>();
            iBleModel = BleModel.getInstance(mBleHandler);
        }

        // 初始波形图分配空间
        for (int i = 0; i < 200; i++) {
            // hundredLists starts as 200 zero samples, so a reader sees a full-length series
            // before any data arrives.
            hundredLists.add(0.0);
        }


        AllData = new ArrayList<>();
        resultBundle = new Bundle();
        //处理数据用
        HandlerThread handlerThread = new HandlerThread("receiveData");
        handlerThread.start();
        // MyCallBack runs on the "receiveData" thread, so appending bytes stays off the main
        // looper; it handles what codes 1, 2 and 3.
        handler = new Handler(handlerThread.getLooper(), new MyCallBack());
    }

    private void setBleHandler() {
        // Bound to the main looper, so every case runs on the UI thread; some codes act locally
        // and others are relayed.
        mBleHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // BleModel消息码，部分转发至devCtrlJsHandler
                switch (msg.what) {
                    case 256:
                        // Code 256 starts collection and then tells devCtrlJsHandler with 769.
                        startMeasureBlood();
                        devCtrlJsHandler.sendEmptyMessage(769);
                        break;
                    case 257:
                        onMeasureFailed();
                        break;
                    case 258:
                        // Code 258 is also sent by MyCallBack case 2 once a result has been
                        // published, resetting the finish flag and the stored waves.
                        BleModel.pressureTestIsFinish = false;
                        iBleModel.clearAllWaves();
                        break;
                    case 259:
                        devCtrlJsHandler.sendEmptyMessage(772);
                        break;
                    case 260:
                        // A reconnect request is ignored once a stop has set isStopScanBle.
                        if (!isStopScanBle)
                            iBleModel.connectBle();
                        break;
                    case 262:
                        // Ends the receive thread loop, discards queued data and drops the thread
                        // reference so startBleReceiveThread can create a fresh one next time.
                        threadIsRun = false;
                        BleModel.queue.clear();
                        iBleModel.clearBleDataStoreUtil();
                        mBleThread = null;
                        break;
                    case 265:
                        // Copies the bundle, whose byte array sits under "data", to a what 1
                        // message for the worker thread.
                        Message msg2 = Message.obtain(handler, 1);
                        msg2.setData(msg.getData());
                        handler.sendMessage(msg2);
                        break;
                    case 272:
                        // result is stored before the message is queued, so MyCallBack case 2
                        // reads the new value.
                        result = msg.getData().getParcelable("result");
                        Message msgResult = Message.obtain(handler, 2);
                        msgResult.setData(msg.getData());
                        handler.sendMessage(msgResult);
                        break;
                    case 273:
                        devCtrlJsHandler.sendEmptyMessage(772);
                        // Like 262 it ends the receive loop, but keeps queued data and the store.
                        threadIsRun = false;
                        mBleThread = null;
                        break;
                    case 274:
                        devCtrlJsHandler.sendEmptyMessage(773);
                        break;
                    case 514:
                        // The incoming Message is still being dispatched and cannot be sent again,
                        // so a new one carries the single value; codes 784, 774 and 775 do the
                        // same.
                        int id = msg.getData().getInt("device_id");
                        Message message = Message.obtain();
                        message.what = 514;
                        Bundle bundle = new Bundle();
                        bundle.putInt("device_id", id);
                        message.setData(bundle);
                        devCtrlJsHandler.sendMessage(message);
                        break;
                    case 784:
                        double[] realTimeVoltage = msg.getData().getDoubleArray("realtime_voltage");
                        Message message2 = Message.obtain();
                        message2.what = 784;
                        Bundle bundle2 = new Bundle();
                        bundle2.putDoubleArray("realtime_voltage", realTimeVoltage);
                        message2.setData(bundle2);
                        devCtrlJsHandler.sendMessage(message2);
                        break;
                    case 774:
                        int realTimeTemp = msg.getData().getInt("realtime_temp");
                        Message message3 = Message.obtain();
                        message3.what = 774;
                        Bundle bundle3 = new Bundle();
                        bundle3.putInt("realtime_temp", realTimeTemp);
                        message3.setData(bundle3);
                        devCtrlJsHandler.sendMessage(message3);
                        break;
                    case 775:
                        double[] realTimePreHR = msg.getData().getDoubleArray("realtime_pre_hr");
                        Message message4 = Message.obtain();
                        message4.what = 775;
                        Bundle bundle4 = new Bundle();
                        bundle4.putDoubleArray("realtime_pre_hr", realTimePreHR);
                        message4.setData(bundle4);
                        devCtrlJsHandler.sendMessage(message4);
                        break;
                    default:
                        break;
                }
            }
        };

    }

    private void setOTGHandler() {
        // Handles a subset of the BLE codes; here 259 restarts via initAndConnectBle instead of
        // relaying 772, and 272 goes to worker code 3, which only stores the result.
        mOTGHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 256:
                        startMeasureBlood();
                        break;
                    case 257:
                        onMeasureFailed();
                        break;
                    // iBleModel exists only on the BLE path, so the cases it serves check for it here.
                    case 258:
                        BleModel.pressureTestIsFinish = false;
                        if (iBleModel != null)
                            iBleModel.clearAllWaves();
                        break;
                    case 259:
                        initAndConnectBle();
                        break;
                    case 260:
                        if (!isStopScanBle && iBleModel != null)
                            iBleModel.connectBle();
                        break;
                    case 262:
                        threadIsRun = false;
                        BleModel.queue.clear();
                        if (iBleModel != null)
                            iBleModel.clearBleDataStoreUtil();
                        break;
                    case 265:
                        Log.i("usbstart", "BLE_RECEIVE_DATA");
                        Message msg2 = Message.obtain(handler, 1);
                        msg2.setData(msg.getData());
                        handler.sendMessage(msg2);
                        break;
                    case 272:
                        result = msg.getData().getParcelable("result");
                        // What 3 stores the result in resultBundle without sending 771 or clearing
                        // threadIsRun.
                        Message msgResult = Message.obtain(handler, 3);
                        msgResult.setData(msg.getData());
                        handler.sendMessage(msgResult);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void initAndConnectBle() {
        // After a stop has set isStopScanBle, repeated calls are ignored on both paths.
        if (isStopScanBle) return;
        if (isOTG) {
        // On USB, startMeasureBlood only clears AllData; it is posted 100 ms later on the main
        // looper.
        mOTGHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startMeasureBlood();
            }
        }, 100);
        } else {
            //判断蓝牙是否已经连接 若连接则不进行连接
            BleDevice bleDevice = MyApplication.getDevice();
            // If already connected, 256 is sent after 500 ms and handled by mBleHandler; otherwise
            // the model scans and reports back through its codes.
            if (bleDevice != null && BleManager.getInstance().isConnected(bleDevice)) {
                mBleHandler.sendEmptyMessageDelayed(256, 500L);
            } else {
                iBleModel.initAndScanBle();
            }
        }

    }

    public void clearHandler() {
        if (handler != null) {
            // Quitting the worker looper means later messages to handler are no longer delivered.
            handler.getLooper().quit();
        }
    }

    private void startBleReceiveThread() {
        // The null check keeps one thread per measurement; 262, 273 and MyCallBack case 2 reset
        // the reference.
        if (mBleThread == null) {
            mBleThread = new TestPressureProcessPresenter.ReceiveBleThread();
            mBleThread.start();
        }
    }

    @Override
    public void startMeasureBlood() {
        synchronized (AllData) {// the worker thread appends to it
            AllData.clear();
        }
        if (!isOTG) {
            //开始采集血压数据
            threadIsRun = true;
            if (iBleModel.bleDataStroeUtil != null)
                BleDataStoreUtil.setAllData();
            startBleReceiveThread();
            BleModel.pressureTestIsFinish = false;
            // The start command goes last, after the buffer, flags and thread are ready for
            // incoming data.
            iBleModel.write2Ble(0);
        }
    }

    @Override
    public void stopMeasureBlood() {
        // Cleared first so the receive loop ends whichever branch runs.
        threadIsRun = false;
        if (isOTG) {
            usbModel.write2Usb(1);
        }else {
            // A failed previous test resets the BLE parameters before deciding how to stop.
            if (BleModel.isTestFailed) {
                Log.i("zt","测量失败，断开连接");
                BleModel.isTestFailed = false;
                iBleModel.clearBleParameter();
            }
            // With a connected device a stop command is written; otherwise scanning is stopped and
            // isStopScanBle blocks later initAndConnectBle calls.
            if (BleManager.getInstance().isConnected(MyApplication.getDevice())) {
                Log.i("zt","发送停止测量指令");
                iBleModel.write2Ble(1);
            } else {
                Log.i("zt","正在搜索中断开，");
                isStopScanBle = true;
                Log.i("zt","设置: isStopScanBle " + isStopScanBle);
                iBleModel.stopScanBle();
            }
            devCtrlJsHandler.sendEmptyMessage(770);
        }

        // Removes pending messages and runnables, such as the delayed 256 or the delayed
        // startMeasureBlood, so a stopped measurement does not restart.
        if (mBleHandler != null)
            mBleHandler.removeCallbacksAndMessages(null);
        if (mOTGHandler != null)
            mOTGHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onMeasureFailed() {
        // Resets BleModel's static connection and timing state; both handlers call this for code
        // 257.
        threadIsRun = false;
        BleModel.queue.clear();
        if (iBleModel != null)//USB模式下无蓝牙模型
            iBleModel.clearBleDataStoreUtil();
        BleModel.bleConnectState = false;
        MyApplication.setBluetoothGatt(null);
        BleModel.timeFixIsSuccess = false;
    }


    /**
     * Returning false lets the Handler's own handleMessage run as well, which does nothing for a
     * plain Handler.
     */
    private class MyCallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // byteData is overwritten by each chunk, so it only ever holds the latest one.
                    byteData = msg.getData().getByteArray("data");
                    synchronized (AllData) {
                        for (byte b : byteData) {
                            AllData.add(b);
                        }
                    }
                    break;
                case 2:
                    // Publishes the collected bytes and result, tells devCtrlJsHandler with 771,
                    // then asks the main handler to reset via 258; what 2 is sent only by the BLE
                    // handler, so mBleHandler is set here.
                    MyApplication.setAllByteData(AllData);
                    resultBundle.putParcelable("result", result);
                    devCtrlJsHandler.sendEmptyMessage(771);
                    threadIsRun = false;
                    mBleThread = null;
                    mBleHandler.sendEmptyMessage(258);
                    BleModel.s01IsSuccess = false;
                    break;
                case 3:
                    resultBundle.putParcelable("result", result);
                    break;
            }
            return false;
        }
    }

    /**
     * Each pass of the loop does nothing; the thread ends once threadIsRun is cleared by a stop,
     * failure or finish path.
     */
    private class ReceiveBleThread extends Thread {
        @Override
        public void run() {
            super.run();
            // 测量进行中保持线程运行
            while (threadIsRun) {
            }
        }
    }

}
