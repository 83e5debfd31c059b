/*
 * Assembles a blood-pressure result on a background thread from the activity's public fields and
 * returns it to the page through the activity's JS interface. restoreSurvey starts an AsyncTask.
 * doInBackground fills in the raw wave data if it is missing, then copies user and measurement
 * values into a new BpResult. onPostExecute then either returns the result directly or, when a
 * user is set, uploads it first and returns it only after the upload succeeds.
 */
package com.project.diagsys.presenter.implPresenter;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.util.Log;

import com.project.diagsys.application.MyApplication;
import com.project.diagsys.bean.BpResult;
import com.project.diagsys.model.INetModel;
import com.project.diagsys.model.implModel.NetModel;
import com.project.diagsys.presenter.IAnalyzePressurePresenter;
import com.project.diagsys.util.BleDataUtils;
import com.project.diagsys.util.UsbDataUtils;
import com.project.diagsys.view.implView.MainActivity;

import io.reactivex.functions.Consumer;

public class AnalyzePressurePresenter implements IAnalyzePressurePresenter {
    /**
     * Created anew on every onPostExecute, so it is null until the first task finishes.
     */
    private INetModel iNetModel;
    private MainActivity activity;

    public AnalyzePressurePresenter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void restoreSurvey() {
        // A fresh task is needed for each call because an AsyncTask instance can execute only
        // once.
        new MyAsyncTask().execute();
    }

    private class MyAsyncTask extends AsyncTask<Void, Void, BpResult>{
        @Override
        protected BpResult doInBackground(Void... voids) {
            BpResult result=new BpResult();
            // Raw data is converted only when the activity holds none, so data already present is
            // reused unchanged.
            if(activity.result.getPreRealData()==null){//检测ble断开或usb设备存在
                //是否存在USB设备
                int count=0;
                UsbManager usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
                if (usbManager != null && usbManager.getDeviceList().size() != 0) {
                    // Counts attached devices whose vendor ID matches one of three fixed values; a
                    // single match is enough to pick the USB path.
                    for (final UsbDevice device : usbManager.getDeviceList().values()) {
                        //判断是否为支持的USB设备
                        if (device.getVendorId() == 1155 || device.getVendorId() == 2689 || device.getVendorId() == 42512) {
                            count++;
                        }
                    }
                }

                // Any matching USB device selects the USB byte buffer and communication type 1;
                // otherwise the BLE buffer and type 0 are used.
                if(count != 0){
                    activity.result.setPreRealData(UsbDataUtils.transByteArray2Wave_bcArray(MyApplication.getAllByteArray()));
                    result.setCommunicationType(1);
                }else{
                    activity.result.setPreRealData(BleDataUtils.transByteArray2Wave_bcArray(MyApplication.getAllByteData()));
                    result.setCommunicationType(0);
                }
            }
            // With no user, a fixed user ID is used and name, age and sex stay unset.
            if(activity.user==null){
                result.setUserId(370L);
            }else {
                result.setUserId(activity.user.getUserId());
                result.setMemberName(activity.user.getUserRealname());
                result.setAge(activity.user.getUserAge());
                result.setSex(activity.user.getUserSex());
            }
            result.setEquipType(MyApplication.getEquipType());
            result.setId(activity.memberId);
            result.setTime(activity.currentTime);
            result.setHightPre(activity.result.getHighPre());
            result.setMeaType(0);
            result.setBpAnalyzeResult(activity.bpAnalyzeResult);
            result.setLowPre(activity.result.getLowPre());
            result.setHeartRate(activity.result.getHeartRate());
            result.setTemperatura(activity.result.getTeamperature());
            result.setTimeDate(activity.timeDate);
            // mMonth and mDay must hold decimal integer strings, since Integer.parseInt throws
            // NumberFormatException on anything else and the task then fails on the background
            // thread.
            result.setMonths(Integer.parseInt(activity.mMonth));
            result.setDays(Integer.parseInt(activity.mDay));
            result.setPrimalBpData(activity.result.getPreRealData());
            // Runs after the other setters, so 25 is the final age stored for a missing user.
            if(activity.user==null){//未登录时按默认年龄
                result.setAge(25);
            }
            return result;
        }

        @Override
        protected void onPostExecute(final BpResult result) {
            super.onPostExecute(result);
            iNetModel=new NetModel();
            if(activity.user==null){
                activity.devCtrlJsInterface.UploadDataRet(result,activity.currentTime);
            }else {//已登录：先上传服务器，保存后再返回页面
                // The server reply is ignored; only success triggers UploadDataRet. On error the
                // failure is just logged and the page is not called back.
                iNetModel.sendBpresult(result,null,null).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String reply) {
                        activity.devCtrlJsInterface.UploadDataRet(result,activity.currentTime);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        Log.i("zt", "上传失败: "+e.getMessage());
                    }
                });
            }
        }
    }
}
