package com.fenrorex.livaia.response;

import java.util.List;

/**
 * Albums of one audio type; the first category is the type itself.
 */
public class BunchAlbumRes {

    private ListBean list;

    public ListBean getList() {
        return list;
    }

    public void setList(ListBean list) {
        this.list = list;
    }

    /**
     * Holder of the albums.
     */
    public static class ListBean {

        private List<CategoryBean> category;

        public List<CategoryBean> getCategory() {
            return category;
        }

        public void setCategory(List<CategoryBean> category) {
            this.category = category;
        }

        /**
         * One album; fid and fname name the type it belongs to, img is a relative path.
         */
        public static class CategoryBean {

            private String id;
            private String fid;
            private String fname;
            private String name;
            private String img;
            private String description;
            /**
             * Set by the app when the album is a stored favourite; not sent by the server.
             */
            private boolean favorite;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getFid() {
                return fid;
            }

            public void setFid(String fid) {
                this.fid = fid;
            }

            public String getFname() {
                return fname;
            }

            public void setFname(String fname) {
                this.fname = fname;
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

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public boolean getFavorite() {
                return favorite;
            }

            public void setFavorite(boolean favorite) {
                this.favorite = favorite;
            }
        }
    }
}
