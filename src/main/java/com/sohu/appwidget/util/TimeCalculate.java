/*
 * Splits epoch milliseconds into calendar fields using Calendar in the device's default time zone,
 * and returns them in the Time holder. getCurrentTime does this for the current moment. Time then
 * answers whether its hour falls in a start-inclusive, end-exclusive hour range and whether two
 * values fall on the same date.
 */
package com.sohu.appwidget.util;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeCalculate {

    public static class Time {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int minute;
        public int seconds;
        public int dayOfWeek;

        @Override
        public String toString() {
            return "Time{" +
                    "year=" + year +
                    ", month=" + month +
                    ", day=" + day +
                    ", hour=" + hour +
                    ", minute=" + minute +
                    ", seconds=" + seconds +
                    ", dayOfWeek=" + dayOfWeek +
                    '}';
        }

        /**
         * The list needs exactly two entries. For example, hour 22 with [20, 23] is true and hour
         * 23 is false. A wrapping range such as [22, 6] never matches, because no hour is both at
         * least 22 and below 6.
         */
        public boolean inTimeRange(List<Integer> timeRange) {
            if (timeRange == null || timeRange.size() != 2) {
                return false;
            }
            int min = timeRange.get(0);
            int max = timeRange.get(1);
            return hour >= min && hour < max;
        }

        public boolean sameDay(Time other) {
            // Compares only the year, month and day; other must not be null.
            return year == other.year && month == other.month && day == other.day;
        }

    }

    public static Time getCurrentTime() {
        return transTimeStampToTime(System.currentTimeMillis());
    }

    //时间戳转年月日时分秒
    public static Time transTimeStampToTime(long timeStamp) {
        Date date = new Date(timeStamp);
        Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
        ca.setTime(date); //设置时间为给定的时间戳
        Time result = new Time();
        result.year = ca.get(Calendar.YEAR);//年份
        // Calendar.MONTH is zero-based, so January is stored as 0.
        result.month = ca.get(Calendar.MONTH);//月份
        result.day = ca.get(Calendar.DATE);//日
        result.hour = ca.get(Calendar.HOUR_OF_DAY);//小时
        result.minute = ca.get(Calendar.MINUTE);//分
        result.seconds = ca.get(Calendar.SECOND);//秒
        // Calendar counts Sunday as 1 and Monday as 2, so after the remap Monday becomes 1 and the
        // week runs 1 to 7 from Monday.
        int weekDay = ca.get(Calendar.DAY_OF_WEEK);
        if (weekDay == Calendar.SUNDAY) {//星期日记为7，其余减1
            weekDay = 7;
        } else {
            weekDay = weekDay - 1;
        }
        result.dayOfWeek = weekDay;
        return result;
    }
}
