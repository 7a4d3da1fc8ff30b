package com.sohu.appwidget.bean;

import java.util.List;

/**
 * One calendar day: date is a timestamp in ms within that day.
 */
public class CalendarData {
    public long date;
    public String dayMark;
    public List<DateDisplayData> displayInfo;
}
