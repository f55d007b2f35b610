package com.fenrorex.livaia.request;

/**
 * Body of the device bind request; Gson writes it as {"username":...,"deviceId":...}.
 */
public class BindDeviceReq {

    private String username;
    private String deviceId;

    public BindDeviceReq(String username, String deviceId) {
        this.username = username;
        this.deviceId = deviceId;
    }
}
