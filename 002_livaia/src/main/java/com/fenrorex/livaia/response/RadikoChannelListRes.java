/*
 * Bean tree for one region's channel list: a result string, a wrapper, and channels. Each channel
 * has a stream url, a schedule date, a sort key, a description and a favourite flag set by the
 * app. Its fields overlap those of the sign-in favourite channel, but it is a separate class, so
 * one cannot stand in for the other.
 */
package com.fenrorex.livaia.response;

import java.util.List;

/**
 * Channels of one region; result "1" on success.
 */
public class RadikoChannelListRes {

    /**
     * Compare as text, as in "1".equals(getResult()); a null result counts as failure.
     */
    private String result;
    private ListBean list;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public ListBean getList() {
        return list;
    }

    public void setList(ListBean list) {
        this.list = list;
    }

    /**
     * Holder of the channel list.
     */
    public static class ListBean {

        /**
         * Null until set; check it before iterating.
         */
        private List<CategoryBean> category;

        public List<CategoryBean> getCategory() {
            return category;
        }

        public void setCategory(List<CategoryBean> category) {
            this.category = category;
        }

        /**
         * One channel. url is the stream url (with a port), day the date of its schedule
         * (yyyy-MM-dd).
         */
        public static class CategoryBean {

            private String id;
            private String name;
            private String img;
            private String url;
            /**
             * This text can go to DateFormatUtil.transWeek, which takes the same yyyy-MM-dd form
             * and throws ParseException on text it cannot parse.
             */
            private String day;
            /**
             * A boxed Integer that may be null, so a comparator must handle null before unboxing.
             */
            private Integer sort;
            private String description;
            /**
             * Set by the app when the channel is a stored favourite; not sent by the server.
             */
            private boolean favorite;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getDay() {
                return day;
            }

            public void setDay(String day) {
                this.day = day;
            }

            public Integer getSort() {
                return sort;
            }

            public void setSort(Integer sort) {
                this.sort = sort;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public boolean getFavorite() {
                return favorite;
            }

            /**
             * Nothing here resets it; in a freshly loaded list every flag is false until the
             * caller marks the stored favourites again.
             */
            public void setFavorite(boolean favorite) {
                this.favorite = favorite;
            }
        }
    }
}
