/*
 * Read-only envelope for the member routes. Unlike BaseResult, it reports success in status rather
 * than code, and types its payload as a list of User.
 */
package com.project.diagsys.bean;

import java.util.List;

/**
 * The server's reply to the member calls: status 0 is success, and t holds the members.
 */
public class ResultData {
    private int status;
    private String message;
    private List<User> t;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<User> getT() {
        return t;
    }
}
