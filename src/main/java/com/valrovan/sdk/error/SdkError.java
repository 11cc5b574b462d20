package com.valrovan.sdk.error;

/**
 * An SDK failure: a code the game sees, a message and the cause.
 */
public class SdkError extends Exception {

    private final int code;

    public SdkError(int code, String message) {
        this(code, message, null, null);
    }

    /**
     * The detail describes the call for the caller's log; it is not kept.
     */
    public SdkError(int code, String message, String detail, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
