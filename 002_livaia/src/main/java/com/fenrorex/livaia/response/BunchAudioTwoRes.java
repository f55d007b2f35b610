/*
 * Bean tree for the live-type answer: a result string, a wrapper, and a list of live items, each
 * with a full image url and its own stream url. These items are not Serializable, unlike the track
 * beans, so they cannot be put into an intent as a Serializable extra.
 */
package com.fenrorex.livaia.response;

import java.util.List;

/**
 * Items of the live type; result "1" on success.
 */
public class BunchAudioTwoRes {

    /**
     * A String, as in the other answers; compare with "1".equals(...) so that a null result counts
     * as failure.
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
     * Holder of the items.
     */
    public static class ListBean {

        /**
         * Null until set; check it before iterating.
         */
        private List<MusicBean> music;

        public List<MusicBean> getMusic() {
            return music;
        }

        public void setMusic(List<MusicBean> music) {
            this.music = music;
        }

        /**
         * One live item; playUrl is the stream url, img a full url.
         */
        public static class MusicBean {

            private String id;
            private String name;
            /**
             * A full url, unlike BunchAlbumRes, whose img is relative and needs a host prefix.
             */
            private String img;
            /**
             * The stream url is held under playUrl here, while the track beans use cdnurl.
             */
            private String playUrl;
            private String day;
            private String desc;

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

            public String getPlayUrl() {
                return playUrl;
            }

            public void setPlayUrl(String playUrl) {
                this.playUrl = playUrl;
            }

            public String getDay() {
                return day;
            }

            public void setDay(String day) {
                this.day = day;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }
        }
    }
}
