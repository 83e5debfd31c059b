/*
 * Coordinates the main screen's background work: BLE state checks, version checking with APK
 * download through a bound DownloadService, base URL switching and oauth. The activity is held
 * through a WeakReference so pending callbacks do not keep it alive. checkVersion stores apkUrl
 * and asks the activity to show a dialog. loadApk then binds the download service with that URL.
 * The ServiceConnection forwards download progress to the activity and unbinds once progress
 * reaches 2. The quiet flag suppresses both version handling and downloading.
 */
package com.project.diagsys.presenter.implPresenter;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.project.diagsys.application.MyApplication;
import com.project.diagsys.bean.ApkVersion;
import com.project.diagsys.bean.BaseResult;
import com.project.diagsys.callback.BleCallBack;
import com.project.diagsys.model.INetModel;
import com.project.diagsys.model.implModel.BleModel;
import com.project.diagsys.model.implModel.NetModel;
import com.project.diagsys.presenter.IMainPresenter;
import com.project.diagsys.service.DownloadService;
import com.project.diagsys.util.APPUtil;
import com.project.diagsys.view.implView.MainActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class MainPresenter implements IMainPresenter {
    private DownloadManager downManager;
    /**
     * On connection, registers a progress listener on the service. Unbinding depends on
     * isBindService, which loadApk sets.
     */
    private ServiceConnection conn=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            DownloadService downloadService = ((DownloadService.DownloadBinder) iBinder).getService();
            downloadService.setOnProgressListener(new DownloadService.OnProgressListener() {
                @Override
                public void onProgress(float progress) {
                    MainActivity activity = mainActivityWeakReference.get();
                    if (activity == null) return;//页面已回收
                    activity.setBnpProgress(progress);
                    // The isBindService check limits the unbind to one call, since unbindService
                    // on a connection that is no longer bound throws IllegalArgumentException.
                    if(progress ==2 &&isBindService){//下载完毕，解绑
                        activity.unbindService(conn);
                        isBindService=false;
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };
    /**
     * Holds the result of bindService and is cleared after the unbind.
     */
    private boolean isBindService;
    private BleModel iBleModel;
    private INetModel netModel;
    /**
     * Null until checkVersion sees a differing version; loadApk sends it to the service.
     */
    String apkUrl;

    public WeakReference<MainActivity> mainActivityWeakReference;
    public MainPresenter(MainActivity activity) {
        this.mainActivityWeakReference = new WeakReference<MainActivity>(activity);
        // new Handler() needs a Looper on the current thread, so the presenter must be built on a
        // Looper thread such as the main thread.
        iBleModel=BleModel.getInstance(new Handler());
        netModel=new NetModel();
    }

    @Override
    public void checkBleState(int i) {
        // Each check gets a new callback; on failure it calls whenBleClosed on the activity.
        MyBleCallBack myBleCallBack=new MyBleCallBack(mainActivityWeakReference,i);
        iBleModel.checkBleState(myBleCallBack);
    }

    /**
     * When true, every checkVersion callback returns early and loadApk does nothing.
     */
    public boolean quiet;//禁止下载
    @Override
    public void checkVersion() {
        netModel.checkApkVersion().subscribe(new Observer<BaseResult<ApkVersion>>() {
            @Override
            public void onSubscribe(Disposable d) {
                if (quiet)return;
                Log.i("zt", "onSubscribe: "+APPUtil.getStringVersionCode(MyApplication.getContext()));

            }

            @Override
            public void onNext(BaseResult<ApkVersion> result) {
                if (quiet)return;
                // A non-zero code means the server reported an error: its message is logged and
                // nothing else happens.
                if(result.getCode()!=0){
                    Log.i("zt", result.getMessage());return;
                }
                ApkVersion apkVersion=result.getResult();
                Log.i("zt", "获取本地版本号 "+APPUtil.getStringVersionCode(MyApplication.getContext()));
                Log.i("zt", "onNext: ");
                // Exact string comparison, so any difference, even when the server's version is
                // older, shows the dialog; for example "1.2" against "1.3" differs.
                if(APPUtil.getStringVersionCode(MyApplication.getContext()).equals(apkVersion.getVersionInfo())){
                    Log.i("zt", "onNext: 版本号相同");
                }else{
                    Log.i("zt", "onNext: 版本号不同");
                    // The download URL is read from a system property, with a built-in fallback
                    // when the property is unset.
                    apkUrl=System.getProperty("diagsys.apkUrl", "https://downloads.example/apk/DiagnosisSys.apk");
                    mainActivityWeakReference.get().showDialog();
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.i("zt", "onError: "+e.getMessage()+e.getCause());
            }

            @Override
            public void onComplete() {
                Log.i("zt", "onComplete: ");
            }
        });
    }

    /**
     * Expects checkVersion to have set apkUrl first; otherwise the intent carries a null URL.
     */
    public void loadApk() {
        if (quiet)return;
        // The URL travels as the "download_url" extra. The boolean that bindService returns
        // decides whether the progress listener may unbind later.
        Intent intent = new Intent(mainActivityWeakReference.get(), DownloadService.class);
        //传递下载的apk的url
        intent.putExtra("download_url", apkUrl);
        //绑定DownloadService
        isBindService=mainActivityWeakReference.get().bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestory() {
        // Releases the BLE model and nulls it, so repeated calls do nothing.
        if(iBleModel!=null){
            iBleModel.onDestory();
            iBleModel = null;
        }
    }
    /**
     * Static, so it holds no presenter reference; it reaches the activity only through the weak
     * reference.
     */
    private static class MyBleCallBack implements BleCallBack{
        private WeakReference<MainActivity> mainActivityWeakReference;
        private int i;

        public MyBleCallBack(WeakReference<MainActivity> mainActivityWeakReference, int i) {
            this.mainActivityWeakReference = mainActivityWeakReference;
            this.i = i;
        }

        @Override
        public void Onfailed() {
            mainActivityWeakReference.get().whenBleClosed();
        }

        @Override
        public void Onsuccessed() {

        }
    }

    public void updateUrl() {
        //修改接口地址
        netModel.setBaseUrl();
    }

    @Override
    public Observable<BaseResult<String>> oauth(String token, String carrier) {
        // Builds a two-entry parameter map. The returned Observable is not subscribed here, so the
        // caller must subscribe to send the request.
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("carrier", carrier);
        return netModel.oauth(params);
    }
}
