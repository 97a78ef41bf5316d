/*
 * Wraps the outcome of one request as an optional AsyncError. A null error means the request
 * completed.
 */
package com.mg.usercentersdk.assi;

import com.mg.usercentersdk.assi.http.AsyncError;

/**
 * 一次请求的结果: 没有错误即为完成, 否则带着错误的文字。
 */
public class AsyncResult<T> {

    private AsyncError error;

    /**
     * Whether the request completed is decided only by whether this error is null.
     */
    public AsyncResult(AsyncError error) {
        this.error = error;
    }

    public boolean getIsCompleted() {
        return error == null;
    }

    /**
     * 错误的文字; 完成时为 null。
     */
    public String getErrorInfo() {
        return error == null ? null : error.getMessage();
    }
}
