package com.valrovan.sdk.common;

/**
 * Texts shown to the player, in the language the channel settings name.
 */
public class CommonMessages {

    public static class Texts {
        public static String loginNoticeTitle;
        public static String loginErrorMsg;
        public static String redirectErrorMsg;
        public static String chargeErrorMsg;
        public static String chargeFailedMsg;

        /**
         * Picks the texts for CommonHolder.language: "en" gives English, anything else Chinese.
         */
        public static void init() {
            if ("en".equals(CommonHolder.language)) {
                loginNoticeTitle = "Notice";
                loginErrorMsg = "Login failed, SDK is not initialized";
                redirectErrorMsg = "Failed to open the page";
                chargeErrorMsg = "Payment error";
                chargeFailedMsg = "Payment failed";
            } else {
                loginNoticeTitle = "公告";
                loginErrorMsg = "登录失败，SDK未初始化";
                redirectErrorMsg = "页面打开失败";
                chargeErrorMsg = "支付异常";
                chargeFailedMsg = "支付失败";
            }
        }
    }
}
