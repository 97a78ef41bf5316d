/*
 * Holds a request or parse failure as message text, an integer code and an optional cause
 * exception. The shorter constructors default the code to 0 and the cause to null.
 */
package com.mg.usercentersdk.assi.http;

/**
 * 一次请求或解析的错误: 文字、错误码, 以及引起它的异常 (可为 null)。
 */
public class AsyncError {

    private String message;
    private int errorCode;
    private Exception exception;

    public AsyncError(String message) {
        this(message, 0, null);
    }

    public AsyncError(String message, int errorCode) {
        this(message, errorCode, null);
    }

    public AsyncError(String message, int errorCode, Exception exception) {
        this.message = message;
        this.errorCode = errorCode;
        this.exception = exception;
    }

    public String getMessage() {
        return message;
    }

    /**
     * This is the only mutator, so a caller can replace the code after construction while the
     * message and cause stay fixed.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
