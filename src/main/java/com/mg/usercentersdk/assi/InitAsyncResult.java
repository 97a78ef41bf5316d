/*
 * Result of SDK and market initialization, carrying only completion or an error.
 */
package com.mg.usercentersdk.assi;

import com.mg.usercentersdk.assi.http.AsyncError;

/**
 * 初始化 (SDK 与市场) 的结果。
 */
public class InitAsyncResult extends AsyncResult<Object> {

    public InitAsyncResult(AsyncError error) {
        super(error);
    }
}
