/*
 * Builds a request URL from a base address and an ordered list of arguments, then appends a
 * signature. Callers fill the live header map and argument list returned by the getters, then call
 * CreateUri. CreateUri filters the arguments, adds version and timestamp, rejects duplicate keys,
 * joins them into a query and signs them with a key derived from the app key and the base address.
 * From makes a copy whose map and list can change without touching the source.
 */
package com.mg.usercentersdk.assi.http;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.util.mix.CollectionUtil;
import com.mg.usercentersdk.util.mix.EncryptUtil;
import com.mg.usercentersdk.util.mix.StringUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class HttpRequestData {

    private String _Url;

    public String getUrl() {
        return _Url;
    }

    private LinkedHashMap<String, String> _Headers;

    public LinkedHashMap<String, String> getHeaders() {
        return _Headers;
    }

    private ArrayList<HttpArg> _HttpArgs;

    public ArrayList<HttpArg> getHttpArgs() {
        return _HttpArgs;
    }

    /**
     * The header map and argument list start empty; a null or empty url is rejected here, so
     * CreateUri can always rely on a base address.
     */
    public HttpRequestData(String url) {
        if (StringUtil.isNullOrEmpty(url)) {
            throw new RuntimeException("url must not be null or an empty string.");
        }
        _Headers = new LinkedHashMap<>();
        _HttpArgs = new ArrayList<>();
        _Url = url;
    }

    private static final String secretKeyPrefix = "YOUR_SECRET_KEY_PREFIX";

    /**
     * Rejects a list in which any key appears twice; a null list passes unchecked.
     */
    private void ValidateHttpArgs(ArrayList<HttpArg> httpArgs) {
        if (httpArgs == null) {
            return;
        }
        ArrayList<String> keys = new ArrayList<String>();
        for (HttpArg item :
                httpArgs) {
            if (keys.contains(item.Key)) {
                throw new RuntimeException("A web request can not contains same key.");
            }
            keys.add(item.Key);
        }
    }

    /**
     * Accepts an argument only when it is neither binary nor marked invalid, so such arguments
     * stay out of the query string and the signature.
     */
    CollectionUtil.Func<HttpArg, Boolean> createUriFunc = new CollectionUtil.Func<HttpArg, Boolean>() {
        @Override
        public Boolean apply(HttpArg httpArg) {
            return !httpArg.getIsBinary() && !httpArg.getIsInvalid();
        }
    };

    public URL CreateUri() {
        try {
            ArrayList<HttpArg> tmpArgs = CollectionUtil.<HttpArg>subArrayList(_HttpArgs,
                    createUriFunc);
            // These two are added after filtering, so a caller-supplied version or timestamp
            // argument makes ValidateHttpArgs throw, e.g. args [version=1] become [version=1,
            // version=2, timestamp=…] and fail.
            tmpArgs.add(new HttpArg("version", "2"));
            tmpArgs.add(new HttpArg("timestamp", String.valueOf(System.currentTimeMillis())));
            ValidateHttpArgs(tmpArgs);
            StringBuilder baseUrlBuilder = new StringBuilder(_Url);
            baseUrlBuilder.append("?");
            baseUrlBuilder.append(StringUtil.join("&", tmpArgs.toArray()));
            String baseUrl = baseUrlBuilder.toString();
            if (baseUrl.contains("&sign=")) {
                return new URL(baseUrl);
            }
            // The signing key joins the prefix, the current app key and the base url without its
            // query, so the same arguments sign differently per endpoint.
            String key = secretKeyPrefix + MGSdkPlatform.getInstance().getAppInfo().getAppKey() + _Url;
            HttpSignature sign = new HttpSignature(tmpArgs, key);
            String signData = sign.Sign();
            baseUrl += "&sign=" + EncryptUtil.encodeToUrlEncodeString(signData);
            return new URL(baseUrl);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static HttpRequestData From(HttpRequestData requestData) {
        if (requestData == null) {
            throw new RuntimeException("data must not be null.");
        }
        // The new list and map receive the same argument objects and header entries; the argument
        // objects themselves are shared with the source.
        HttpRequestData result = new HttpRequestData(requestData._Url);
        result._HttpArgs.addAll(requestData._HttpArgs);
        result._Headers.putAll(requestData._Headers);
        return result;
    }
}
