/*
 * Turns a yyyy-MM-dd date string into a one-character Japanese weekday name by parsing it into a
 * Calendar and indexing a fixed table.
 */
package com.fenrorex.livaia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateFormatUtil {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one: Sunday is 1 and maps to index 0, Saturday is 7
     * and maps to index 6.
     */
    private static final String[] WEEKS = {"日", "月", "火", "水", "木", "金", "土"};

    /**
     * Weekday of a yyyy-MM-dd date as one Japanese character, e.g. "2026-12-16" gives "水".
     */
    public static String transWeek(String date) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar c = Calendar.getInstance();
        c.setTime(sdf.parse(date));
        return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
