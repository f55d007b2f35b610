/*
 * Bean tree for a track list answer. The top level holds a result string and a wrapper, and the
 * wrapper holds the list of tracks. Each track has server fields and two row flags set by the app.
 * The fields have no defaults beyond Java's, so an unset String or list stays null and an unset
 * flag stays false. Callers must check result and nulls before they walk down to the tracks.
 */
package com.fenrorex.livaia.response;

import java.io.Serializable;
import java.util.List;

/**
 * Track list (newest tracks, or the tracks of one album); result "1" on success.
 */
public class BunchAudioListRes {

    /**
     * Kept as a String, so compare its text, as in "1".equals(getResult()), which is also false
     * for null.
     */
    private String result;
    /**
     * Null until set; getList().getMusic() then throws NullPointerException.
     */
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
     * Holder of the tracks.
     */
    public static class ListBean {

        /**
         * May be null or empty; kept in the given order, with no sorting here.
         */
        private List<MusicBean> music;

        public List<MusicBean> getMusic() {
            return music;
        }

        public void setMusic(List<MusicBean> music) {
            this.music = music;
        }

        /**
         * One track. It travels in intents, so it is Serializable. fid is the album id,
         * createTime is "yyyy-MM-dd HH:mm:ss", cdnurl the stream url.
         */
        public static class MusicBean implements Serializable {

            /**
             * Fixed at 1, so a serialized track can still be read back after fields are added;
             * renaming a field or changing its type still breaks that.
             */
            private static final long serialVersionUID = 1L;

            private String id;
            private String fid;
            private String name;
            private String singer;
            private String img;
            private String cdnurl;
            private String createTime;
            private String day;
            private String desc;
            /**
             * Row state kept by the app; not sent by the server.
             */
            private boolean played;
            /**
             * Row state kept by the app; not sent by the server.
             */
            private boolean playing;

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

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getSinger() {
                return singer;
            }

            public void setSinger(String singer) {
                this.singer = singer;
            }

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public String getCdnurl() {
                return cdnurl;
            }

            public void setCdnurl(String cdnurl) {
                this.cdnurl = cdnurl;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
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

            /**
             * Neither flag is transient, so both travel with the object when it is serialized into
             * an intent, and the receiver sees the sender's row state.
             */
            public boolean isPlayed() {
                return played;
            }

            /**
             * played and playing are set one by one; nothing here keeps a single track playing, so
             * whoever owns the list must clear the others.
             */
            public void setPlayed(boolean played) {
                this.played = played;
            }

            public boolean isPlaying() {
                return playing;
            }

            public void setPlaying(boolean playing) {
                this.playing = playing;
            }
        }
    }
}
