package com.valrovan.sdk.common;

/**
 * The same callback as {@link RequestCallback}, under the name the views use.
 */
public interface NetCallback<T> extends RequestCallback<T> {
}
