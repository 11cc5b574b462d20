package com.valrovan.sdk.common;

/**
 * The same callback as {@link RequestCallback}, under the name the agent uses.
 */
public interface HttpCallback<T> extends RequestCallback<T> {
}
