/*
 * Carries rebate activity settings in data: eleven text fields, among them open, raffle_pop,
 * is_red and auto_popup, two urls and a tk, plus a nested PopupInfo. Every field is private with
 * only a getter, so other code can read them but never set them.
 */
package com.valrovan.sdk.dto;

public class RebateActResponse extends BaseResponse {
    public RebateAct data;

    public static class RebateAct {
        private String open;
        private String raffle_pop;
        private String raffle_url;
        private String is_cp_rebate;
        /**
         * This tk is one of several: CheckReBateResponse's RedContent carries its own, and
         * CommonHolder keeps a separate rebateTk.
         */
        private String tk;
        private String url;
        private String reg_content;
        private String is_red;
        private String style;
        private String is_vertical_open;
        private String auto_popup;
        /**
         * A nested object rather than text; its type is the static PopupInfo class declared below.
         */
        private PopupInfo popup_info;

        public String getOpen() {
            return open;
        }

        public String getRaffle_pop() {
            return raffle_pop;
        }

        public String getRaffle_url() {
            return raffle_url;
        }

        public String getIs_cp_rebate() {
            return is_cp_rebate;
        }

        public String getTk() {
            return tk;
        }

        public String getUrl() {
            return url;
        }

        public String getReg_content() {
            return reg_content;
        }

        public String getIs_red() {
            return is_red;
        }

        public String getStyle() {
            return style;
        }

        public String getIs_vertical_open() {
            return is_vertical_open;
        }

        public String getAuto_popup() {
            return auto_popup;
        }

        public PopupInfo getPopup_info() {
            return popup_info;
        }
    }

    /**
     * Static nested, so it needs no enclosing RebateAct; it holds only a type and a url, both
     * text.
     */
    public static class PopupInfo {
        private String type;
        private String url;

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }
}
