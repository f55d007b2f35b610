package com.fenrorex.livaia.response;

/**
 * Payment page data. message holds lines split by "\n": QR image URL, description lines,
 * network note.
 */
public class BuyRes {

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
