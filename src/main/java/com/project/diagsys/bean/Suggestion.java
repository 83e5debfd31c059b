/*
 * Holds one user suggestion: id, proposer, email, phone number, content and time. Each String
 * setter trims surrounding whitespace and keeps null as null, so "  hello " is stored as "hello";
 * the id and Date are stored as given.
 */
package com.project.diagsys.bean;

import java.util.Date;

public class Suggestion {
    private Integer sugId;

    private String sugProposer;

    private String sugEmail;

    private String sugPhonenum;

    private String sugContent;

    private Date sugTime;

    public Integer getSugId() {
        return sugId;
    }

    public void setSugId(Integer sugId) {
        this.sugId = sugId;
    }

    public String getSugProposer() {
        return sugProposer;
    }

    public void setSugProposer(String sugProposer) {
        // Trimming here means values set through the setters never carry leading or trailing
        // whitespace when read back.
        this.sugProposer = sugProposer == null ? null : sugProposer.trim();
    }

    public String getSugEmail() {
        return sugEmail;
    }

    public void setSugEmail(String sugEmail) {
        this.sugEmail = sugEmail == null ? null : sugEmail.trim();
    }

    public String getSugPhonenum() {
        return sugPhonenum;
    }

    public void setSugPhonenum(String sugPhonenum) {
        this.sugPhonenum = sugPhonenum == null ? null : sugPhonenum.trim();
    }

    public String getSugContent() {
        return sugContent;
    }

    public void setSugContent(String sugContent) {
        this.sugContent = sugContent == null ? null : sugContent.trim();
    }

    public Date getSugTime() {
        return sugTime;
    }

    public void setSugTime(Date sugTime) {
        // Stores the given Date reference itself, so later changes to that object show through
        // getSugTime.
        this.sugTime = sugTime;
    }

    @Override
    public String toString() {
        // Lists all six fields, printing unset ones as "null".
        return "Suggestion [sugId=" + sugId + ", sugProposer=" + sugProposer + ", sugEmail=" + sugEmail
                + ", sugPhonenum=" + sugPhonenum + ", sugContent=" + sugContent + ", sugTime=" + sugTime + "]";
    }
}
