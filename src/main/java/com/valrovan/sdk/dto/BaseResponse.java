package com.valrovan.sdk.dto;

/**
 * The server's answer: code 0 is success, any other code an error with msg.
 */
public class BaseResponse {
    public int code;
    public String msg;
}
