package com.fenrorex.livaia.utils;

import com.fenrorex.livaia.cofig.Constant;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class StringUtil {

    /**
     * MD5 of the UTF-8 bytes of str, as 32 lowercase hex digits.
     */
    public static String getMD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Milliseconds as "mm:ss"; minutes go past 59 for long tracks.
     */
    public static String parseDuration(int ms) {
        int totalSeconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /**
     * The cdnkey of a radiko stream: MD5 of the caller's IP (trimmed, the ip page may end with a
     * line break), the stream path and Constant.RADIKO_URL_PASS.
     */
    public static String m3u8MD5(String ip, String path) {
        return getMD5(ip.trim() + path + Constant.RADIKO_URL_PASS);
    }
}
