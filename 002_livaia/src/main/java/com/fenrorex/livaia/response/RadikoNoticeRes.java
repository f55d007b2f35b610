/*
 * Holds a notice response: an integer success value and a list of entries, each pairing a
 * validity-day string with content text, all read and written through plain getters and setters.
 */
package com.fenrorex.livaia.response;

import java.util.List;

public class RadikoNoticeRes {

    private int success;
    private List<NewslistBean> newslist;

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public List<NewslistBean> getNewslist() {
        return newslist;
    }

    public void setNewslist(List<NewslistBean> newslist) {
        this.newslist = newslist;
    }

    /**
     * Both entry values stay strings; nothing here parses or checks the validity day.
     */
    public static class NewslistBean {

        private String validityDay;
        private String content;

        public String getValidityDay() {
            return validityDay;
        }

        public void setValidityDay(String validityDay) {
            this.validityDay = validityDay;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
