package com.valrovan.sdk.common;

import com.valrovan.sdk.error.SdkError;

/**
 * Result of one server request. onStart comes first; then onComplete for code 0, else onError.
 */
public interface RequestCallback<T> {

    void onStart();

    void onComplete(T t);

    void onError(SdkError error);
}
