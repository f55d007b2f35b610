/*
 * Bean for one programme's detail: an int success flag beside a name and a description string, all
 * set and read through plain accessors.
 */
package com.fenrorex.livaia.response;

/**
 * Name and description of one programme; success is 1 when found.
 */
public class RedikoProgramDetailResp {

    /**
     * Unlike the list responses, success is an int; it is 0 until set, so an unset flag never
     * equals 1.
     */
    private int success;
    private String name;
    private String desc;

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
