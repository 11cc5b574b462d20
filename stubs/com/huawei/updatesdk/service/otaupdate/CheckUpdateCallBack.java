// Stand-in for the AppGallery update SDK (CheckUpdateCallBack); not the vendor's code.
package com.huawei.updatesdk.service.otaupdate;

import android.content.Intent;

/** Receives the answer of an update check. */
public interface CheckUpdateCallBack {

    /** The intent carries an ApkUpgradeInfo under "updatesdk_update_info" when an update exists. */
    void onUpdateInfo(Intent intent);

    void onMarketInstallInfo(Intent intent);

    void onMarketStoreError(int responseCode);

    void onUpdateStoreError(int responseCode);
}
