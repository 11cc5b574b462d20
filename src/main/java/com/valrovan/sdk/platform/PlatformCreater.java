package com.valrovan.sdk.platform;

import com.valrovan.sdk.common.Platform;

/**
 * Creates the SDK's own platform and the channel's platform of this build.
 */
public class PlatformCreater {

    public static Platform createDefaultPlatform() {
        return new ValroVanPlatform();
    }

    /**
     * The channel platform of this build: Huawei.
     */
    public static Platform createPlatform() {
        return new HuaweiPlatform();
    }
}
