/*
 * Its data is the InitResult that ChannelManager stores in CommonHolder.
 */
package com.valrovan.sdk.dto;

import com.valrovan.sdk.vo.InitResult;

public class InitResponse extends BaseResponse {
    public InitResult data;
}
