/*
 * Bean tree for one track's detail: a result string and a file wrapper that holds just the track's
 * name and description.
 */
package com.fenrorex.livaia.response;

/**
 * Detail of one track; result "1" with a file on success.
 */
public class BunchProgramDetailRes {

    /**
     * Check the result text first; file and its music are both null until set, so any step of
     * getFile().getMusic().getDesc() can throw.
     */
    private String result;
    private FileBean file;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public FileBean getFile() {
        return file;
    }

    public void setFile(FileBean file) {
        this.file = file;
    }

    /**
     * Holder of the track.
     */
    public static class FileBean {

        private MusicBean music;

        public MusicBean getMusic() {
            return music;
        }

        public void setMusic(MusicBean music) {
            this.music = music;
        }

        /**
         * Name and description of the track.
         */
        public static class MusicBean {

            private String name;
            /**
             * May be null or empty, so display code must handle both.
             */
            private String desc;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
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
