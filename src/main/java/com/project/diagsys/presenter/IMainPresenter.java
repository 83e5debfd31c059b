/*
 * Declares the main screen's work: BLE state checks, cleanup, switching the server base URL, the
 * oauth request, and checking and downloading app updates.
 */
package com.project.diagsys.presenter;

import com.project.diagsys.bean.BaseResult;

import io.reactivex.Observable;

public interface IMainPresenter {
    void checkBleState(int i);

    void onDestory();
    public void updateUrl();
    Observable<BaseResult<String>> oauth(String token, String carrier);
    void checkVersion();
    void loadApk();
}
