/*
 * Talks to a USB device through its interrupt endpoints and gathers pressure readings.
 * checkUsbParam picks an attached device and its endpoints and starts a "sumByte" thread that
 * stores raw packets. connectDevice then opens the device, claims the interface and binds a
 * BleDataStoreUtil parser. write2Usb sends start, stop or read commands, and after a successful
 * send a ReceiveDataThread reads 20-byte packets, giving copies to the sumByte thread and to the
 * parser. The parser calls MyCheckBack, which updates the shared static fields and, on testFinish,
 * posts the result to mHandler, ends reading and hands the stored packets to MyApplication. The
 * code needs getInstance, checkUsbParam and connectDevice to run before any command, because they
 * set the device, the sumByte handler and mConnection.
 */
package com.project.diagsys.model.implModel;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.project.diagsys.application.MyApplication;
import com.project.diagsys.bean.PressureTestResult;
import com.project.diagsys.bean.Wave_bc;
import com.project.diagsys.callback.CheckCallBack;
import com.project.diagsys.model.IUsbModel;
import com.project.diagsys.util.BleDataStoreUtil;
import com.project.diagsys.util.DataTransferUtil;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * A single instance is kept in the static field; the static real-time fields below are shared with
 * any code that reads them.
 */
public class UsbModel implements IUsbModel {

    /**
     * Holds the latest packet taken from a message on the sumByte thread and is overwritten by
     * each new one.
     */
    private byte[] byteData;
    /**
     * Holds every packet received since the last successful checkUsbParam, in arrival order; only
     * the sumByte thread appends to it.
     */
    private ArrayList<byte[]> AllData;
    Handler sumByteHandler;
    HandlerThread sumByteThread;


    /**
     * Replaced on every getInstance or setHandler call, and by a handler that drops every message
     * in onDestory.
     */
    private volatile static Handler mHandler;
    UsbManager usbManager;
    UsbDevice device;
    UsbInterface usbInterface;
    //接收usb数据的端点
    UsbEndpoint usbIn;
    //发送usb数据的端点
    UsbEndpoint usbOut;
    //设备与APP的连接
    UsbDeviceConnection connection;
    UsbRequest request;
    /**
     * Set only after claimInterface succeeds, and used for all transfers and for closing; a failed
     * connect leaves the previous value in place.
     */
    private UsbDeviceConnection mConnection;
    /**
     * Only one reader is started at a time, because the command methods replace this only when it
     * is null or no longer alive.
     */
    ReceiveDataThread receiveDataThread;

    //BleDataStoreUtil object, parses the received data
    public BleDataStoreUtil bleDataStroeUtil;

    //callback
    MyCheckBack myCheckCallBack;

    //result（high pressure、low pressure、heart rate、temperature）
    public PressureTestResult result;

    public ArrayList<Wave_bc> allWaves = new ArrayList<>();


    /**
     * checkSuccess sets these by packet type: type 1 sets only R01, type 2 sets R02 and clears R01
     * and R03, type 3 sets R03 and clears R01 and R02.
     */
    public static volatile Boolean RecieveR01 = new Boolean(false);//收到数据包R01
    public static volatile Boolean RecieveR02 = new Boolean(false);//收到数据包R02
    public static volatile Boolean RecieveR03 = new Boolean(false);//收到数据包R03

    /**
     * ReceiveDataThread reads only while this is false; start and read commands clear it, and stop
     * and testFinish set it.
     */
    public static volatile Boolean pressureTestIsFinish = new Boolean(false);//测量是否结束

    /**
     * Updated by packets of type 1 and 3.
     */
    public static double realPressure = 0;

    /**
     * Updated, together with realTemperature, by packets of type 2.
     */
    public static int realHeartRate = 0;

    public static float realTemperature = 0;

    /**
     * Collects the pressure of each type-2 packet in arrival order and is emptied on testFinish.
     */
    public static Queue<Double> queue;

    /**
     * Example: a type-2 packet sets R02, and a following type-3 packet with pressure 150 raises
     * this from 0 to 150. That type-3 packet also clears R02, so another type-3 packet with 160 is
     * ignored until the next type-2 packet arrives.
     */
    public static double maxPressure;

    public static boolean s01IsSuccess = false;

    /**
     * Created on the first getInstance; later calls keep the first UsbManager and only swap the
     * handler.
     */
    public static UsbModel instance;

    private UsbModel(Context context, Handler handler) {
        // The application context is used, so the UsbManager lookup does not depend on the
        // caller's context.
        usbManager = (UsbManager) context.getApplicationContext().getSystemService(
                Context.USB_SERVICE);
        mHandler = handler;
        queue = new LinkedList<>();
    }

    public static UsbModel getInstance(Context context, Handler handler) {
        if (instance == null) {
            instance = new UsbModel(context, handler);
        }
        // Runs on every call, so the most recent caller's handler receives later messages.
        setHandler(handler);
        return instance;
    }


    //set Handler, exchange information with the caller
    public static void setHandler(Handler mainHandler) {
        mHandler = mainHandler;
    }

    /**
     * 检查Usb device设备参数
     *
     * @return
     */
    @Override
    public boolean checkUsbParam() {
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        if (deviceList.size() == 0) {
            return false;
        }
        // Only the first device the map yields is used; with several devices attached, which one
        // that is follows HashMap order.
        Iterator<UsbDevice> iterator = deviceList.values().iterator();
        if (iterator.hasNext()) {
            device = iterator.next();
        } else {
            return false;
        }
        findUsbInterface();
        // The handler gets what 256 after the device and endpoints are chosen and before the
        // sumByte thread is started.
        mHandler.sendEmptyMessage(256);
        // Each successful check starts a new HandlerThread and a fresh AllData list; the previous
        // thread is ended first.
        if (sumByteThread != null) {
            sumByteThread.quit();
        }
        sumByteThread = new HandlerThread("sumByte");
        sumByteThread.start();
        AllData = new ArrayList<>();
        // Runs on the sumByte looper, so AllData is appended to on that one thread only; returning
        // false lets Handler.handleMessage run as well.
        sumByteHandler = new Handler(sumByteThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                byteData = msg.getData().getByteArray("data");
                AllData.add(byteData);
                return false;
            }
        });
        return true;

    }


    /**
     * Only interface 0 of the device is used.
     */
    private void findUsbInterface() {
        if (device == null) {
            return;
        }
        if (device.getInterfaceCount() > 0) {
            usbInterface = device.getInterface(0);
        }
        getEndpoint(usbInterface);
    }

    /**
     * Only interrupt endpoints are kept: an OUT endpoint becomes usbOut and any other direction
     * becomes usbIn, and if several share a direction the last one wins.
     */
    private void getEndpoint(UsbInterface usbInterface) {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (usbInterface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                if (usbInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_OUT) {
                    usbOut = endpoint;
                } else {
                    usbIn = endpoint;
                }
            }
        }
    }

    /**
     * 链接设备
     *
     * @return
     */
    @Override
    public boolean connectDevice() {
        boolean isConnect;
        // Without permission this returns false at once; no permission is requested here.
        if (usbManager.hasPermission(device)) {
            connection = usbManager.openDevice(device);
            request = new UsbRequest();
            // Passing true to claimInterface makes Android detach a kernel driver from the
            // interface if one holds it.
            if (connection != null && connection.claimInterface(usbInterface, true)) {
                isConnect = true;
            } else {
                if (connection != null) {
                    connection.close();
                }
                return false;
            }

            mConnection = connection;
            // Each successful connect creates a new callback and binds the parser to it.
            myCheckCallBack = new MyCheckBack(this);
            bleDataStroeUtil = BleDataStoreUtil.getInstance(myCheckCallBack);
        } else {
            isConnect = false;
        }

        return isConnect;
    }

    /**
     * 发送指令
     *
     * @param commandType 0 开始测量，1 停止测量，4 获取血压
     */
    @Override
    public void write2Usb(int commandType) {
        byte[] data;
        // Command types other than 0, 1 and 4 send nothing.
        switch (commandType) {
            case 0:
                startPressureTest();
                break;
            case 1:
                stopPressureTest();
                break;
            case 4:
                data = DataTransferUtil.hexStr2Bytes("AA04020108B9");//获取血压指令
                Log.i("usbcontrol", "data: " + Arrays.toString(data));
                // The hex string has 12 digits, which gives 6 bytes, matching the size passed.
                sendBpCommand(data, 6);
                break;
        }
    }

    /**
     * 获取血压数据
     *
     * @param data
     * @param size
     */
    private void sendBpCommand(byte[] data, int size) {
        // As for the start command, the flag is cleared before the reader starts, so a later
        // measurement reads again after a finished one.
        pressureTestIsFinish = false;
        // Locking on this keeps caller writes and the delayed retries from overlapping on the OUT
        // endpoint.
        synchronized (this) {
            ByteBuffer buffer = ByteBuffer.allocate(size);
            buffer.put(data);
            // bulkTransfer waits for this write alone. requestWait would hand back whichever
            // request completes first, the reader's included.
            boolean result = mConnection.bulkTransfer(usbOut, buffer.array(), size, 1000) == size;
            Log.i("usbcontrol", "write2Usb: " + DataTransferUtil.bytesToHexFun2(buffer.array()));
            Log.i("usbstop", "sendCommand: " + result);
            if (result) {
                Log.i("usbstop", "sendCommand: send success");
                // The reader starts only when none is alive, so repeated commands share one
                // reader.
                if (receiveDataThread == null) {
                    receiveDataThread = new ReceiveDataThread();
                    receiveDataThread.start();
                } else if (!receiveDataThread.isAlive()) {
                    receiveDataThread = new ReceiveDataThread();
                    receiveDataThread.start();
                }
            } else {
                Log.i("usbstop", "sendCommand: send fail");
                // The retry runs on mHandler's looper after 200 ms and calls write2Usb(4) again,
                // repeating with no cap until a send succeeds.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        write2Usb(4);
                    }
                }, 200);
            }

        }
    }

    /**
     * 开始测量指令
     */
    private void startPressureTest() {
        pressureTestIsFinish = false;
        byte[] data = DataTransferUtil.hexStr2Bytes("AA01020001AE");//开始工作指令
        synchronized (this) {
            ByteBuffer buffer = ByteBuffer.allocate(6);
            buffer.put(data);
            // The write counts as sent only if all 6 bytes are transferred within 1000 ms.
            boolean result = mConnection.bulkTransfer(usbOut, buffer.array(), 6, 1000) == 6;
            if (result) {//发送成功
                if (receiveDataThread == null) {
                    receiveDataThread = new ReceiveDataThread();
                    receiveDataThread.start();
                } else if (!receiveDataThread.isAlive()) {
                    receiveDataThread = new ReceiveDataThread();
                    receiveDataThread.start();
                }
            } else {
                // A failed send is retried after 200 ms on mHandler, as for the other commands.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        write2Usb(0);
                    }
                }, 200);
            }
        }
    }

    /**
     * 停止工作指令
     */
    private void stopPressureTest() {
        // The flag is set before the send, so a running reader leaves its loop at its next check
        // even if this send fails and is retried.
        pressureTestIsFinish = true;
        byte[] data = DataTransferUtil.hexStr2Bytes("AA01020002AF");//停止工作指令
        synchronized (this) {
            ByteBuffer buffer = ByteBuffer.allocate(6);
            buffer.put(data);

            boolean result = mConnection.bulkTransfer(usbOut, buffer.array(), 6, 1000) == 6;
            if (result) {//判断发送指令是否成功
                // After a successful stop the parser is cleared, maxPressure is reset and the
                // connection is closed, so a new command needs connectDevice first.
                clearOTGParams();
            } else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        write2Usb(1);
                    }
                }, 200);
            }
        }
    }

    /**
     * clear System paramers
     */
    @Override
    public void clearOTGParams() {

        if (bleDataStroeUtil != null) {
            bleDataStroeUtil.clear();
        }

        //reset the maxPressure
        maxPressure = 0;

        // onDestory clears the parser a second time and also drops it.
        onDestory();
    }

    /**
     * 释放Handler及数据处理工具
     */
    @Override
    public void onDestory() {
        // Until setHandler or getInstance hands in a new handler, retries and testFinish go to one
        // without handleMessage, which drops them.
        mHandler = new Handler(Looper.getMainLooper());
        // Closing does not null mConnection, so later writes go to the closed connection.
        if (mConnection != null) {
            mConnection.close();
        }

        if (bleDataStroeUtil != null) {
            bleDataStroeUtil.clear();
            bleDataStroeUtil = null;
        }
    }

    /**
     * internal ReceiveDataThread
     */
    class ReceiveDataThread extends Thread {
        @Override
        public void run() {
            super.run();
            // One buffer is reused for every read, so the sumByte thread and checkData, which parses
            // later on its own thread, each receive a copy.
            ByteBuffer buffer = ByteBuffer.allocate(20);
            // The reader uses its own UsbRequest on mConnection and usbIn and closes it when the
            // loop ends.
            UsbRequest usbRequest = new UsbRequest();
            usbRequest.initialize(mConnection, usbIn);
            // The loop ends when pressureTestIsFinish becomes true or requestWait returns anything
            // else, such as null once the connection is closed.
            while (!pressureTestIsFinish) {
                // Each pass queues one 20-byte read into the same buffer and then waits for it.
                usbRequest.queue(buffer, 20);
                if (mConnection.requestWait() == usbRequest) {
                    // The message goes to the sumByte thread, which appends the copied packet to
                    // AllData.
                    Message message = Message.obtain(sumByteHandler);
                    Bundle hexData = new Bundle();
                    hexData.putByteArray("data", Arrays.copyOf(buffer.array(), 20));
                    message.setData(hexData);
                    message.sendToTarget();

                    // The parser is rebuilt if onDestory cleared it while reading was still under
                    // way. It is read once, so a stop on another thread cannot null it in between.
                    BleDataStoreUtil parser = bleDataStroeUtil;
                    if (parser == null) {
                        parser = bleDataStroeUtil = BleDataStoreUtil.getInstance(myCheckCallBack);//绑定
                    }
                    parser.checkData(Arrays.copyOf(buffer.array(), 20));
                } else {
                    break;
                }
                try {
                    // sleep(0) only yields between reads; an interrupt is caught and ignored, so
                    // it does not stop the loop.
                    sleep(0L);
                } catch (InterruptedException e) {
                }
            }
            usbRequest.close();
        }
    }

    /**
     * 压力测试结果回调
     */
    private class MyCheckBack implements CheckCallBack {

        /**
         * The model is held weakly, so the parser's callback does not keep it reachable.
         */
        private WeakReference<UsbModel> modelWeakReference;

        public MyCheckBack(UsbModel usbModel) {
            modelWeakReference = new WeakReference<>(usbModel);
        }

        /**
         * Every callback other than checkSuccess and testFinish does nothing here.
         */
        @Override
        public void timeCheckFailed() {

        }

        @Override
        public void realTimeTemperature(int realTimeTemperature) {

        }

        @Override
        public void realTimeVoltage(double channel, double impedance, double phase) {

        }

        @Override
        public void deviceId(int deviceId) {

        }

        @Override
        public void timeCheckSuccess() {

        }

        @Override
        public void checkSuccess(double realPressures, int realHeartRates, float realTemperatures, int type) {


            //Update real time pressure value
            if (type == 1 || type == 3)
                realPressure = realPressures;

            //Update real time heart rate and temperature
            if (type == 2) {
                realHeartRate = realHeartRates;
                realTemperature = realTemperatures;
            }


            switch (type) {
                case 1:
                    synchronized (RecieveR01) {
                        RecieveR01 = true;
                    }
                    break;
                case 2:
                    synchronized (RecieveR01) {
                        RecieveR01 = false;
                    }
                    synchronized (RecieveR02) {
                        RecieveR02 = true;
                    }
                    synchronized (RecieveR03) {
                        RecieveR03 = false;
                    }
                    synchronized (queue) {
                        // The queue is touched under its own lock, and testFinish clears it.
                        queue.offer(realPressures);
                    }
                    break;
                case 3:

                    if (RecieveR02)
                        maxPressure = maxPressure > realPressures ? maxPressure : realPressures;

                    synchronized (RecieveR01) {
                        RecieveR01 = false;
                    }
                    synchronized (RecieveR02) {
                        RecieveR02 = false;
                    }
                    synchronized (RecieveR03) {
                        RecieveR03 = true;
                    }

                    break;
            }
        }

        @Override
        public void testFinish(float systolicPressure, float diastolicPressure, int heartRate, float temperature) {
            UsbModel usbModel = modelWeakReference.get();
            usbModel.result = new PressureTestResult();
            // The casts drop the fraction, so 120.8 is stored as 120.
            usbModel.result.setHighPre((int) systolicPressure);
            usbModel.result.setLowPre((int) diastolicPressure);
            usbModel.result.setHeartRate(heartRate);
            usbModel.result.setTeamperature(temperature);

            // The result goes out as a Parcelable under "result" with what 272, to whatever
            // handler mHandler holds at that moment.
            Message message = Message.obtain();
            message.what = 272;
            Bundle bundle = new Bundle();
            bundle.putParcelable("result", usbModel.result);
            message.setData(bundle);
            mHandler.sendMessage(message);
            // Setting the flag ends the reader loop at its next check.
            pressureTestIsFinish = true;
            queue.clear();
            usbModel.allWaves.clear();
            // quitSafely still delivers packets that are already queued; the list is handed to
            // MyApplication once they are all in.
            sumByteThread.quitSafely();
            try {
                // The join waits until the sumByte thread has ended, and an interrupt during the
                // wait is ignored.
                sumByteThread.join();
            } catch (InterruptedException e) {
            }
            // The list itself is handed over without a copy; the next checkUsbParam creates a new
            // list, so this one is not appended to afterwards.
            MyApplication.setAllByteArray(AllData);
        }
    }

}
