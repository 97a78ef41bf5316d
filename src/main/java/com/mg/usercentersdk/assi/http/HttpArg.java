/*
 * Represents one text request parameter, which renders itself as a key=value query fragment with
 * the value URL-encoded through EncryptUtil.
 */
package com.mg.usercentersdk.assi.http;

import com.mg.usercentersdk.util.mix.EncryptUtil;

/**
 * 一个请求参数, 在查询串里写成 {@code Key=URL 编码后的值}。值为 null 的参数无效, 不进入查询串和签名。
 */
public class HttpArg {

    public String Key;
    private String value;

    public HttpArg(String key, String value) {
        this.Key = key;
        this.value = value;
    }

    /**
     * 这里的参数都是文本, 没有二进制内容。
     */
    public boolean getIsBinary() {
        return false;
    }

    public boolean getIsInvalid() {
        return value == null;
    }

    @Override
    public String toString() {
        // Only the value is encoded. The key is written as it is, so keys must already be safe for
        // a query string.
        return Key + "=" + EncryptUtil.encodeToUrlEncodeString(value);
    }
}
