// Stand-in for the HMS game service's app update client; not the vendor's code.
package com.huawei.hms.jos;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

/** Checks the app market for a newer version. There is no market here, so none is ever found. */
public class AppUpdateClient {

    private static final String TAG = "AppUpdateStandIn";

    AppUpdateClient() {
    }

    /** Answers at once with an Intent that carries no update info. */
    public void checkAppUpdate(Context context, CheckUpdateCallBack callBack) {
        Log.i(TAG, "checkAppUpdate: no update available");
        callBack.onUpdateInfo(new Intent());
    }

    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
        Log.i(TAG, "showUpdateDialog force=" + forceUpdate + " info=" + info);
    }
}
