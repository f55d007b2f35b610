/*
 * Carries a region list response as a mutable bean: a string result code and a list of entries,
 * each pairing an id with a display name, both kept as text.
 */
package com.fenrorex.livaia.response;

import java.util.List;

/**
 * Region (area) list; result "1" on success.
 */
public class RadikoRegionRes {

    private String result;
    /**
     * Null until set; the list reference is stored and returned as given, with no copy.
     */
    private List<ListBean> list;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One region; id is numeric.
     */
    public static class ListBean {

        /**
         * Held as a string, so numeric ordering or comparison needs parsing first.
         */
        private String id;
        private String name;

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
    }
}
