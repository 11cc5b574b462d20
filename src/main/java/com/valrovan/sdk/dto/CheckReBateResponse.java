/*
 * Carries a rebate check answer in data: code, is_finish and type as text, plus a list of
 * RedContent entries, each with an id, a desc and a tk.
 */
package com.valrovan.sdk.dto;

import java.util.List;

public class CheckReBateResponse extends BaseResponse {
    public CheckData data;

    public static class CheckData {
        /**
         * This code sits inside data and is separate from BaseResponse.code, which only tells
         * whether the request itself succeeded.
         */
        private String code;
        private String is_finish;
        private String type;
        private List<RedContent> content;

        public String getCode() {
            return code;
        }

        public String getIs_finish() {
            return is_finish;
        }

        public String getType() {
            return type;
        }

        public List<RedContent> getContent() {
            return content;
        }
    }

    /**
     * One reward that was reached and not yet claimed.
     */
    public static class RedContent {
        private String id;
        private String desc;
        private String tk;

        public String getId() {
            return id;
        }

        public String getDesc() {
            return desc;
        }

        public String getTk() {
            return tk;
        }
    }
}
