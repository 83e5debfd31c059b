/*
 * Immutable once built: the constructor sets all three fields, and nothing here exposes or changes
 * them afterwards.
 */
package com.project.diagsys.bean;

/**
 * Body of the register and change-password calls: the phone, the new password and the check code
 * the server sent to that phone.
 */
public class RegisterInfo {
    private String phone;
    private String password;
    private String checkCode;

    public RegisterInfo(String phone, String password, String checkCode) {
        this.phone = phone;
        this.password = password;
        this.checkCode = checkCode;
    }
}
