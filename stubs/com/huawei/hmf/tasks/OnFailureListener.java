// Stand-in for the HMS task API (com.huawei.hmf.tasks); not the vendor's code.
package com.huawei.hmf.tasks;

/** Receives the exception of a failed Task. */
public interface OnFailureListener {

    void onFailure(Exception e);
}
