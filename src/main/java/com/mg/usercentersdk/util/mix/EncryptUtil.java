/*
 * String encoding helpers: an MD5 digest in Base64, and URL form encoding both ways, all over
 * UTF-8. The checked exceptions are rethrown unchecked, because Java requires both MD5 and UTF-8
 * to be available.
 */
package com.mg.usercentersdk.util.mix;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtil {

    /**
     * UTF-8 字节的 MD5, 再 Base64 (标准字母表, 不换行)。
     */
    public static String encodeMd5AndBase64(String value) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            // The 16-byte digest always encodes to 24 characters ending in "==".
            return Base64.encodeToString(md5, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static String encodeToUrlEncodeString(String value) {
        try {
            // This is form encoding: a space becomes "+", and decoding turns "+" back into a
            // space.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String decodeFromUrlEncodeString(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
