/*
 * Carries an update answer in data: whether the update is forced, its link, and a title and
 * content, all as text and read only through getters.
 */
package com.valrovan.sdk.dto;

public class AppUpdateResponse extends BaseResponse {
    public UpdateData data;

    public static class UpdateData {
        private String is_forced_update;
        private String update_link;
        private String title;
        private String content;

        public String getIs_forced_update() {
            return is_forced_update;
        }

        public String getUpdate_link() {
            return update_link;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
