package com.valrovan.official.common;

import com.valrovan.official.vo.CertResult;
import com.valrovan.sdk.vo.AppInfo;

/**
 * Static state of the official platform shared with the agent.
 */
public class ValroVanContext {

    public static AppInfo appInfo;

    /**
     * The logged-in user's certification state, set on each login and after a certification.
     */
    public static CertResult certResult;

    /**
     * The is_cp_rebate flag of the last rebate activity answer.
     */
    public static String is_show_yf;
}
