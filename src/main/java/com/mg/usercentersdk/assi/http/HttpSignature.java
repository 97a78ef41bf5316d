/*
 * Signs a list of request parameters with a shared key, producing a Base64 HMAC-SHA256 over their
 * query-string text. The list is held by reference, so Sign uses its contents at the moment it is
 * called.
 */
package com.mg.usercentersdk.assi.http;

import android.util.Base64;

import com.mg.usercentersdk.util.mix.StringUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 参数签名: 按顺序以 "&" 连接的参数 (与查询串相同的文字) 的 HMAC-SHA256, 再 Base64。
 */
public class HttpSignature {

    private ArrayList<HttpArg> httpArgs;
    private String key;

    public HttpSignature(ArrayList<HttpArg> httpArgs, String key) {
        this.httpArgs = httpArgs;
        this.key = key;
    }

    public String Sign() {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // Each element's toString gives key=encoded value, so the args a=1 and b=2 sign the
            // UTF-8 bytes of a=1&b=2. Changing the list order changes the signature.
            byte[] digest = mac.doFinal(StringUtil.join("&", httpArgs.toArray()).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure inside, such as a missing algorithm, an invalid key or a null key,
            // surfaces as an unchecked RuntimeException that wraps the cause.
            throw new RuntimeException(e);
        }
    }
}
