/*
 * Answers the confirmation dialog for one retry task. Confirming asks the system for every stored
 * permission under the stored request code, so the result comes back under that code. Cancelling
 * reports all of them denied at once, each with a never-ask flag of false.
 */
package com.valrovan.sdk.permission;

import android.support.v4.app.ActivityCompat;

class RetryPermissionCallback implements PermissionManager.PermissionCallback {

    final PermissionRetryTask retryTask;

    RetryPermissionCallback(PermissionRetryTask retryTask) {
        this.retryTask = retryTask;
    }

    @Override
    public void onConfirm() {
        String[] permissions = new String[this.retryTask.permissions.size()];
        ActivityCompat.requestPermissions(this.retryTask.activity, (String[]) this.retryTask.permissions.toArray(permissions), this.retryTask.requestCode);

    }

    @Override
    public void cancel() {
        Boolean[] isNeverAskedList = new Boolean[this.retryTask.permissions.size()];
        for (int i = 0; i < isNeverAskedList.length; ++i) {
            isNeverAskedList[i] = false;
        }
        this.retryTask.listener.onPermissionDenied((String[]) this.retryTask.permissions.toArray(new String[this.retryTask.permissions.size()]), isNeverAskedList);
    }
}
