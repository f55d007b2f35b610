/*
 * Date helpers: one parses a clock time to milliseconds, one lists seven consecutive dates as
 * yyyyMMdd strings, and one gives a month's length, which the list uses to spot month ends. The
 * list writes into static fields that persist between calls.
 */
package com.fenrorex.livaia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TimeUtil {


    /**
     * 把时间转换成时间戳
     */
    public static long formatStringTime(String time) throws ParseException {
        // Only hours and minutes are parsed, so the date part is 1 January 1970 in the default
        // time zone; "01:30" under UTC gives 5400000.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date date = sdf.parse(time);
        return date.getTime();
    }

    private static String mYear=null;//记录时间中的 年
    private static String mMonth=null;//记录时间中的 月
    private static String mDay=null;//记录时间中的 日

    private static String mWay=null;
    /**
     * 获取从给定日期起连续七天的日期, month 为 1-12
     */
    public static List<String> getSevendate(int year,int month,int dayOfMonth){
        List<String> dates=new ArrayList<String>();
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        c.set(year, month - 1,dayOfMonth);
        for(int i=0,k=7;i<k;){
            mYear = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份
            mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份(1-12)

            if(Integer.parseInt(mMonth)<10){
                mMonth="0"+mMonth;
            }

            // The day is the calendar's start day plus i, not a stepped calendar; starting at
            // 2024-01-30 gives 0130, then 0131.
            mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH)+i);// 获取当前月份的日期号码


            if(Integer.parseInt(mDay)<10){
                mDay="0"+mDay;
            }

            dates.add(mYear+mMonth+mDay);
            i++;
            // 到达月末时跳到下个月1号,剩余天数从头计数
            if(Integer.parseInt(mDay)==getMaxDayOfMonth(Integer.parseInt(mYear),Integer.parseInt(mMonth))){
                // mMonth is 1-based, so passing it as the 0-based month selects the next month;
                // from December the lenient calendar rolls into January.
                c.set(Integer.parseInt(mYear), Integer.parseInt(mMonth),1);
                k-=i;
                i=0;
            }

        }
        return dates;
    }

    /**
     * 根据年份月份的到当前月份的最大天数
     */
    public static int getMaxDayOfMonth(int year, int month) {
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(Calendar.YEAR, year);
        time.set(Calendar.MONTH, month - 1);
        // For (2024, 2) this gives 29.
        return time.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
