package com.valrovan.sdk.dto;

/**
 * Only msg is shown.
 */
public class VerifyQrCodeResponse extends BaseResponse {
}
