/*
 * A Gson-filled reply with read-only getters. T is fixed by each route, such as ApkVersion for the
 * version check or String for oauth.
 */
package com.project.diagsys.bean;

/**
 * The server's reply envelope: code 0 is success, message explains any other code, and result
 * carries the payload.
 */
public class BaseResult<T> {
    private int code;
    private String message;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
