/*
 * Holds a programme list response as a mutable bean three levels deep: result and list at the top,
 * list wrapping programs, and programs wrapping the program entries. Each entry has an id, a name,
 * and start and end times, all as text. It differs from RadikoProgramListTwoRes by the extra list
 * level and the per-programme id. Every level starts null, so a reader walks getList, getPrograms
 * and getProgram and checks each step. The setters store references as given.
 */
package com.fenrorex.livaia.response;

import java.util.List;

/**
 * Programmes of one channel on one day; result "1" on success.
 */
public class RedikoProgramListRes {

    /**
     * A string code, compared as text.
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
     * Holder of the programmes.
     */
    public static class ListBean {

        /**
         * The extra nesting level; null here means no programs, even when result is set.
         */
        private ProgramsBean programs;

        public ProgramsBean getPrograms() {
            return programs;
        }

        public void setPrograms(ProgramsBean programs) {
            this.programs = programs;
        }

        /**
         * The day's programmes in time order.
         */
        public static class ProgramsBean {

            /**
             * Stored and returned by reference, so a caller that sorts or filters it changes this
             * bean's list.
             */
            private List<ProgramBean> program;

            public List<ProgramBean> getProgram() {
                return program;
            }

            public void setProgram(List<ProgramBean> program) {
                this.program = program;
            }

            /**
             * One programme; startTime and endTime are HH:mm.
             */
            public static class ProgramBean {

                /**
                 * The one field this entry has beyond the other schedule bean's name and times; it
                 * is also kept as text.
                 */
                private String id;
                private String name;
                private String startTime;
                private String endTime;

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

                public String getStartTime() {
                    return startTime;
                }

                public void setStartTime(String startTime) {
                    this.startTime = startTime;
                }

                public String getEndTime() {
                    return endTime;
                }

                public void setEndTime(String endTime) {
                    this.endTime = endTime;
                }
            }
        }
    }
}
