/*
 * Holds two string values, about and result, with getters and setters and no checking or
 * conversion of either.
 */
package com.fenrorex.livaia.response;

public class WebRes {

    private String about;
    private String result;

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
