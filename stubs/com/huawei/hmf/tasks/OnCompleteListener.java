// Stand-in for the HMS task API (com.huawei.hmf.tasks); not the vendor's code.
package com.huawei.hmf.tasks;

/** Receives a Task once it has finished, whether it succeeded or failed. */
public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
