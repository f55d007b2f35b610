/*
 * Saves login response fields as strings under fixed SpUtil keys and rebuilds a LoginRes from
 * them. A separate boolean login flag is kept apart: setLoginRes never touches it, so callers set
 * it themselves with setHasLogin.
 */
package com.fenrorex.livaia.utils;

import android.content.Context;

import com.fenrorex.livaia.response.LoginRes;

public class LoginResUtil {

    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String TOKEN = "token";
    private static final String VALIDITYDAY = "validityday";
    private static final String HAS_LOGIN="haslogin";

    /**
     * A null username, token or validity day is written as an empty string, so SpUtil is never
     * handed null.
     */
    public static void setLoginRes(Context context, LoginRes mLoginRes) {
        SpUtil.putString(context, USERNAME, mLoginRes.getUsername() == null ? "" : mLoginRes.getUsername());
        // The password is not kept on the device: nothing reads it back.
        SpUtil.putString(context, PASSWORD, "");
        SpUtil.putString(context, TOKEN, mLoginRes.getToken() == null ? "" : mLoginRes.getToken());
        SpUtil.putString(context, VALIDITYDAY, mLoginRes.getValidityDay() == null ? "" : mLoginRes.getValidityDay());

    }

    /**
     * Builds a new LoginRes on each call, holding whatever SpUtil returns for each key.
     */
    public static LoginRes getLoginRes(Context context) {
        LoginRes mLoginRes = new LoginRes();
        mLoginRes.setUsername(SpUtil.getString(context, USERNAME));
        mLoginRes.setPassword(SpUtil.getString(context, PASSWORD));
        mLoginRes.setToken(SpUtil.getString(context, TOKEN));
        mLoginRes.setValidityDay(SpUtil.getString(context, VALIDITYDAY));
        return mLoginRes;
    }

    public static void setHasLogin(Context context, boolean hasLogin){
        SpUtil.putBoolean(context,HAS_LOGIN,hasLogin);
    }

    public static boolean getHasLogin(Context context){
        // Returns false when the flag has never been stored.
        return SpUtil.getBoolean(context,HAS_LOGIN,false);
    }

}
