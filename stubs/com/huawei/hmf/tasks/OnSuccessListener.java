// Stand-in for the HMS task API (com.huawei.hmf.tasks); not the vendor's code.
package com.huawei.hmf.tasks;

/** Receives the result of a successful Task. */
public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
