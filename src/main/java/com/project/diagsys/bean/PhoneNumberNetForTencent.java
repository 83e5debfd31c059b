/*
 * Subscribes to a supplied API call whose BaseResult carries a phone number, and reports the
 * outcome through one registered listener. setOnPhoneNumberListener must be called before the call
 * emits, because every callback path uses the listener without a null check.
 */
package com.project.diagsys.bean;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 *  得到腾讯api方法的call<br>
 * 调用setPhoneNumberListener监听phonenumber，通过接口回调
 * @see PhoneNumberNetForTencent#setOnPhoneNumberListener(OnPhoneNumberListener)
 */

public class PhoneNumberNetForTencent{

    private OnPhoneNumberListener mListener;

    /**
     * 访问api，并监听phoneNumber
     * @param apiCall 访问api的方法
     */
    public void getPhoneNumber(Observable<BaseResult<String>> apiCall){
        // The Disposable is not kept, so the subscription cannot be cancelled from here. Callbacks
        // run on whatever scheduler the given Observable uses.
        apiCall.subscribe(new Observer<BaseResult<String>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResult<String> result) {
                // Code 0 is the only value treated as success; any other code passes the server's
                // message to onPhoneNumberFailure.
                if(result.getCode()==0){//请求存在
                    String phone=result.getResult();
                    mListener.onPhoneNumberSuccess(phone);
                }else{//请求不存在
                    mListener.onPhoneNumberFailure(result.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Message and cause are joined as strings, so an error with message "timeout" and
                // no cause reports "timeoutnull".
                mListener.onPhoneNumberFailure(e.getMessage()+e.getCause());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 设置phone number回调接口
     * @see OnPhoneNumberListener
     * @param listener 回调接口，监听
     */
    public void setOnPhoneNumberListener(OnPhoneNumberListener listener){
        // Replaces any previous listener, since only one is held at a time.
        mListener=listener;
    }

    //phone number接口，请求成功或失败
    public interface OnPhoneNumberListener{
        void onPhoneNumberSuccess(String phoneNumber);
        void onPhoneNumberFailure(String cause);
    }

}
