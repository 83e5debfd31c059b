/*
 * Two-way outcome signal for registration; neither method carries any data.
 */
package com.project.diagsys.callback;

public interface RegisterCallBack {

    /**
     * 注册成功
     */
    void success();

    /**
     * 注册失败
     */
    void failed();
}
