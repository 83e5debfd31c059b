/*
 * Two-way outcome signal for sending a parameter configuration, with no payload.
 */
package com.project.diagsys.callback;

public interface ParamConfigCallBack {

    /**
     * 发送成功
     */
    void sendSuccess();

    /**
     * 发送失败
     */
    void sendFailed();
}
