// Stand-in for the AppGallery update SDK (ApkUpgradeInfo); not the vendor's code.
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

/** Describes an available update of the app; passed in an Intent extra. */
public class ApkUpgradeInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
