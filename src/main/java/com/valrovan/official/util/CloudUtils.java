package com.valrovan.official.util;

import com.valrovan.sdk.common.CommonHolder;

public class CloudUtils {

    /**
     * True when channel.properties sets clound_game to "1".
     */
    public static boolean isCloudPhone() {
        return "1".equals(CommonHolder.cloudGame);
    }
}
