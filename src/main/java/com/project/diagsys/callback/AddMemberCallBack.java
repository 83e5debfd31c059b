/*
 * Reports an add-member outcome: a user list on success, or a bare failure.
 */
package com.project.diagsys.callback;

import com.project.diagsys.bean.User;

import java.util.List;

public interface AddMemberCallBack {

    /**
     * 添加成员成功
     * @param users
     */
    void addSucess(List<User> users);

    /**
     * 添加成员失败
     */
    void addFail();
}
