package com.fenrorex.livaia.response;

/**
 * Privacy policy / user agreement text; message holds the text when success is 1.
 */
public class PolicyRes {

    private int success;
    private String message;

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
