/*
 * Bean for a sign-in answer: an int status, account fields, a token, the validity text and a
 * nested favourite channel list. The status is an int here, while the list answers use a result
 * string, so the success checks differ by type. The nested channel class is also the element type
 * of FavoriteResponse.
 */
package com.fenrorex.livaia.response;

import java.util.List;

/**
 * Sign-in answer. success is 1 (signed in), 2 (wrong account or password) or 3 (validity
 * past); password is not sent by the server, the app stores the md5 it sent.
 */
public class LoginRes {

    /**
     * An int, so an unset value reads as 0, which matches none of the three codes; treat anything
     * but 1 as not signed in.
     */
    private int success;
    private String username;
    /**
     * getPassword returns whatever setPassword stored, as is, and null before that.
     */
    private String password;
    /**
     * Null until set; nothing here checks it or its expiry.
     */
    private String token;
    /**
     * Kept as raw text; no date format is parsed here.
     */
    private String validityDay;
    private FavoriteBean favorite;

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getValidityDay() {
        return validityDay;
    }

    public void setValidityDay(String validityDay) {
        this.validityDay = validityDay;
    }

    public FavoriteBean getFavorite() {
        return favorite;
    }

    public void setFavorite(FavoriteBean favorite) {
        this.favorite = favorite;
    }

    /**
     * The account's favourite channels.
     */
    public static class FavoriteBean {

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
         * One favourite channel; sort orders channels numerically.
         */
        public static class CategoryBean {

            private String id;
            private String name;
            private String img;
            /**
             * This class is shared with FavoriteResponse, so changing a field here changes how
             * that answer is read too.
             */
            private String url;
            private String day;
            /**
             * A boxed Integer that can be null; unboxing it for a numeric sort throws
             * NullPointerException, so a comparator must handle null.
             */
            private Integer sort;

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
        }
    }
}
