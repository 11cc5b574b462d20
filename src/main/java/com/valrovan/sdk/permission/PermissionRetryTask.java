/*
 * Carries one request's Activity, code, permission names and listener onto the main thread, where
 * running it opens the manager's confirmation dialog. The dialog's answer goes to a
 * RetryPermissionCallback, which reads these same fields.
 */
package com.valrovan.sdk.permission;

import android.app.Activity;

import java.util.List;

class PermissionRetryTask implements Runnable{
    final PermissionManager manager;

    final Activity activity;

    final PermissionRequest request;

    final  int requestCode;

    /**
     * A raw list of permission-name strings, which the callback converts to a String array.
     */
    final List permissions;

    final PermissionManager.PermissionListener listener;

    PermissionRetryTask(PermissionManager manager, Activity activity,PermissionRequest request,List permissions,int requestCode, PermissionManager.PermissionListener listener) {
        this.manager = manager;
        this.activity = activity;
        this.request = request;
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.listener = listener;
    }

    @Override
    public void run() {
        manager.showPermissionDialog(this.activity,this.request,new RetryPermissionCallback(this));
    }
}
