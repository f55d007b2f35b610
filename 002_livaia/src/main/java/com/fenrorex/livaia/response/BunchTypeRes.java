/*
 * Bean tree for the audio type list: a result string, a wrapper, and types that each have an id, a
 * name and an image.
 */
package com.fenrorex.livaia.response;

import java.util.List;

/**
 * Audio type list; result "1" on success.
 */
public class BunchTypeRes {

    /**
     * Kept as text; "1".equals(getResult()) is the check, and it is false for null.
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
     * Holder of the types.
     */
    public static class ListBean {

        /**
         * Null until set; holds the server's order, with nothing sorted here.
         */
        private List<CategoryBean> category;

        public List<CategoryBean> getCategory() {
            return category;
        }

        public void setCategory(List<CategoryBean> category) {
            this.category = category;
        }

        /**
         * One type.
         */
        public static class CategoryBean {

            /**
             * A String even when it holds digits, so compare ids with equals, not ==.
             */
            private String id;
            private String name;
            private String img;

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
        }
    }
}
