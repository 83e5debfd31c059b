/*
 * Holds process-wide state in static fields and sets up shared services when the process starts.
 * onCreate initialises the RichAuth SDK, registers a USB attach/detach receiver, creates the
 * main-thread Handler, configures BleManager, fills the menu list and finally scans for USB
 * devices already attached. After that, other code reads and writes the statics through the
 * getters and setters, such as the login user and token, the current BLE device and its GATT, the
 * device type and the raw byte buffers. The USB receiver and the startup scan both write
 * isUsbEnable, and a USB attach event disconnects the stored GATT connection.
 */
package com.project.diagsys.application;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.project.diagsys.bean.User;
import com.rich.oauth.core.RichAuth;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    private List<String> menus;
    /**
     * Assigned near the end of onCreate, so getApp() returns null until that line has run.
     */
    public static MyApplication myApplication; //application实例
    public static BluetoothGatt myGatt;       //广播接收器插入usb时需要断开这里的gatt
    private static long lasttime;      //上次连接的时间
    /**
     * Both this and netMode start at 2 and keep that value until their setters are called.
     */
    private static int arithmetic = 2;  //算法
    private static int netMode = 2;  //云端模式
    public static final String tencentSdkAppid = "YOUR_TENCENT_SDK_APPID";
    public static ActivityManager activityManager;
    public static boolean isUsbEnable;   //usb是否可用
    public static Handler mHandler;
    public ArrayList<String> pressureData;  //加压过程中的波形数据
    public static boolean isChooseMatlab;  //M7是否选择算法测试
    public static BleDevice device; //搜索到的蓝牙
    public static Context context;
    public static ArrayList<Byte> allByteData;  //所有字节数据
    public static ArrayList<byte[]> allByteArray;  //所有字节数据（二维）
    /**
     * volatile makes a write from one thread visible to readers on other threads; for members it
     * covers only the list reference, not the list's contents.
     */
    public static volatile int equipType;      //设备型号
    public static volatile int communicationType;      //通信方式
    public static volatile String deviceName;  //设备名
    public static volatile List<User> members;  //家属列表
    public static User user;   //登录用户
    public static String token;    //登录标识
    public static String bpResultId;     //测量结果的唯一标识id
    private static boolean isShowPluse; //是否显示脉象
    public static String znxymzyToken;


    public static boolean  isShowPluse() {
        return isShowPluse;
    }

    public static void setShowPluse(boolean showPluse) {
        isShowPluse = showPluse;
    }

    public static int getCommunicationType() {
        return communicationType;
    }

    public static void setCommunicationType(int communicationType) {
        MyApplication.communicationType = communicationType;
    }

    public static int getEquipType() {
        return equipType;
    }

    public static String getDeviceName() {
        return deviceName;
    }

    public static void setDeviceName(String deviceName) {
        MyApplication.deviceName = deviceName;
    }

    public static void setEquipType(int equipType) {
        MyApplication.equipType = equipType;
    }

    public static ArrayList<byte[]> getAllByteArray() {
        return allByteArray;
    }

    public static void setAllByteArray(ArrayList<byte[]> allByteArray) {
        MyApplication.allByteArray = allByteArray;
    }

    public static ArrayList<Byte> getAllByteData() {
        return allByteData;
    }

    public static void setAllByteData(ArrayList<Byte> allByteData) {
        MyApplication.allByteData = allByteData;
    }

    public static Handler getmHandler() {
        return mHandler;
    }
    public static boolean isIsChooseMatlab() {
        return isChooseMatlab;
    }

    public static void setIsChooseMatlab(boolean isChooseMatlab) {
        MyApplication.isChooseMatlab = isChooseMatlab;
    }
    public static Context getContext() {
        return context;
    }

    public static List<User> getMembers() {
        return members;
    }

    public static void setMembers(List<User> members) {
        MyApplication.members = members;
    }

    public static String getBpResultId() {
        return bpResultId;
    }

    public static void setBpResultId(String bpResultId) {
        MyApplication.bpResultId = bpResultId;
    }

    public static User getLoginUser() {
        return user;
    }

    public static void setUser(User user) {
        MyApplication.user = user;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        MyApplication.token = token;
    }

    public static String getZnxymzyToken() {
        return znxymzyToken;
    }

    public static void setZnxymzyToken(String znxymzyToken) {
        MyApplication.znxymzyToken = znxymzyToken;
    }

    //getter and setter
    public void setPressureData(ArrayList<String> pressureData){
        this.pressureData = pressureData;
    }
    public ArrayList<String> getPressureData(){
        return pressureData;
    }
    public static ActivityManager getActivityManager() {
        // Reads the static once into a local so the null check and the return see the same value.
        // Before onCreate assigns the field, it falls back to ActivityManager.getInstance().
        ActivityManager activityManager = MyApplication.activityManager;
        return activityManager == null ? ActivityManager.getInstance() : activityManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first in onCreate, before the receiver and BLE setup, using the app id constant
        // declared above.
        RichAuth.getInstance().init(this, tencentSdkAppid);

         //注册usb广播
        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Registered on the Application, so it stays active for as long as the process runs.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unlike the startup scan below, neither branch checks the vendor id, so attaching
                // or detaching any USB device toggles isUsbEnable.
                if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                    isUsbEnable = true;
                    Log.i("usb", "onReceive: true" );
                    Toast.makeText(MyApplication.this,"usb已插入",Toast.LENGTH_LONG).show();
                    // The GATT link is dropped only when both a BLE device and a GATT are stored;
                    // the detach branch does not reconnect it.
                    if (device!=null&&myGatt!=null)
                    {
                        MyApplication.myGatt.disconnect();
                    }
                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                    isUsbEnable = false;
                    Log.i("usb", "onReceive: false" );
                    Toast.makeText(MyApplication.this,"usb已经弹出",Toast.LENGTH_LONG).show();
                }
            }
        }, usbFilter);

        // Fully qualified because the unqualified ActivityManager in this class is the separate
        // type behind the activityManager field; this value only feeds the memory log line.
        android.app.ActivityManager activityManager = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        Log.i("zt", "本机app内存大小: "+activityManager.getLargeMemoryClass());
        context = getApplicationContext();
        MyApplication.activityManager = ActivityManager.getInstance();
        // Bound to the main looper, so messages and Runnables posted through getmHandler() from
        // any thread run on the UI thread; handleMessage adds no handling of its own.
        mHandler = new Handler(getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        // init runs before the chained options, which allow up to 7 simultaneous connections and a
        // 5000 ms operation timeout.
        BleManager.getInstance().init(this);
        BleManager.getInstance().enableLog(true)
                .setMaxConnectCount(7).setOperateTimeout(5000);
        myApplication = this;
        // Five fixed labels in display order; getMenus() returns this same list object, so a
        // change made by one caller is seen by every other.
        menus = new ArrayList<>();
        menus.add("用户信息");
        menus.add("返回首页");
        menus.add("血压信息");
        menus.add("脉象信息");
        menus.add("其他产品");
        // The early return below is the last step of onCreate, so a missing USB service skips only
        // the startup scan, not the setup above.
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        if (usbManager == null){
            return;
        }
        int vid ;
        // Catches devices that were plugged in before the receiver above was registered. This loop
        // only ever sets the flag to true, for any device whose vendor id is 1155; it never clears
        // it.
        if (usbManager.getDeviceList().size() > 0) {
            for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
                vid = usbDevice.getVendorId();
                if (vid == 1155) {
                    isUsbEnable= true ;
                }
            }
        }
    }

    public List<String> getMenus(){
        return menus;
    }

    public static MyApplication getApp(){
        return myApplication;
    }

    public static BluetoothGatt getMyGatt() {
        return myGatt;
    }

    /**
     * Keep this paired with setDevice: the USB receiver disconnects the GATT only when both fields
     * are non-null.
     */
    public static void setBluetoothGatt(BluetoothGatt gatt) {
        myGatt = gatt;
    }

    public static long getLasttime() {
        return lasttime;
    }

    /**
     * Plain storage; getLasttime returns the last value set here, or 0 before the first call.
     */
    public static void setLasttime(long lastemillites) {
        lasttime = lastemillites;
    }

    public static int getArithmetic() {
        return arithmetic;
    }

    public static void setArithmetic(int arithmetic) {
        MyApplication.arithmetic = arithmetic;
    }

    public static int getNetMode() {
        return netMode;
    }

    public static BleDevice getDevice() {
        return device;
    }

    public static void setDevice(BleDevice device) {
        MyApplication.device = device;
    }

    public static void setNetMode(int netMode) {
        MyApplication.netMode = netMode;
    }

}
