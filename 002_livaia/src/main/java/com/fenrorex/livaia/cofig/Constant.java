/*
 * Holds shared static constants: the HTTP root URL, fixed login values, device model names,
 * response and login codes, key values, error values and intent action strings.
 */
package com.fenrorex.livaia.cofig;

public class Constant {
    /**
     * Ends with "/" because callers such as LiveAdapter append relative image paths directly.
     */
    public static final String HTTP_ROOT_URL="http://fmcms.example/";

    // radiko 固定静态用户名密码
    public static final String USERNAME = "demo.user@mail.example";
    public static final String PWD = "PASSWORD_PLACEHOLDER";
    public static final String KEY_PREFIX = "forcetech";
    //radiko耳机型号
    public static final String MODEL_LIVAIA = "livaia";
    public static final String MODEL_RADIFREE= "radifree";
    public static final String MODEL_GLORADI= "GLORADI";

    public static final String BUNCH_TYPE_KEY = "ライブ";

    //http请求返回
    public static final String HTTP_SUCCESS = "1";
    public static final String HTTP_FAIL = "0";
    //登录返回码
    public static final int LOGIN_SUCCESS = 1;
    public static final int LOGIN_FAIL = 2;
    public static final int ACCOUNT_OVERDUE = 3;
    public static final int LOGIN_ERROR_PSW = 4;
    public static final int LOGIN_ERROR_ACCOUNT = 5;

    /**
     * The same value as android.view.KeyEvent.KEYCODE_BACK.
     */
    public static final int DISPATCH_KEY_BACK = 4;
    public static final int DISPATCH_KEY_A = 280;
    public static final int DISPATCH_KEY_B = 30;

    //RADIKO 加密串
    public static final String RADIKO_URL_PASS="RADIKO_URL_PASS_PLACEHOLDER";

    public static final int ERROR_NULL = 9000;
    /**
     * A text fragment rather than a numeric code.
     */
    public static final String ERROR_KEY_NETWORD = "Unable to resolve host";

    /**
     * Plain string keys, so senders and receivers must use exactly these values to match.
     */
    public static final String EXTRA_LIVAIA_POLICY="extra.intent.action.livaia_policy";
    public static final String EXTRA_LIVAIA_BUNCH="extra.intent.action.livaia_bunch";
    public static final String EXTRA_LIVAIA_LIVE="extra.intent.action.livaia_live";
    public static final String EXTRA_LIVAIA_LOGIN="extra.intent.action.livaia_login";
    public static final String EXTRA_TPEN_INTERCOM="com.fenrorex.tpen.intercom";
    public static final String EXTRA_TPEN_CONVSINGLE="com.fenrorex.tpen.convsingle";

    /**
     * The action strings for the two key-release broadcasts.
     */
    public static final String BROADCAST_INTENT_ACTION_KEY_A_UP="com.yt.intent.action.KEY_A_UP";
    public static final String BROADCAST_INTENT_ACTION_KEY_B_UP="com.yt.intent.action.KEY_B_UP";
}
