package com.valrovan.sdk.error;

/**
 * An SDK failure: a code the game sees, a message, and for logs a detail and the cause.
 */
public class SdkError extends Exception {

    private final int code;
    private final String detail;

    public SdkError(int code, String message) {
        this(code, message, null, null);
    }

    public SdkError(int code, String message, String detail, Throwable cause) {
        super(message, cause);
        this.code = code;
        this.detail = detail;
    }

    public int getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }
}
