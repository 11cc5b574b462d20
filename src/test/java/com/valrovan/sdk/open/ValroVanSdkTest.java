package com.valrovan.sdk.open;

import static org.junit.Assert.assertEquals;

import com.valrovan.sdk.SdkTestBase;

import org.junit.Test;

public class ValroVanSdkTest extends SdkTestBase {

    @Test
    public void shippedAssetsMakeAHuaweiChannelBuild() {
        assertEquals("huawei", sdk().invokeMethod(activity, "getChannelLabel", ""));
    }
}
