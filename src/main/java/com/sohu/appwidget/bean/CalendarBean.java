/*
 * Calendar payload: the days listed under "calendar".
 */
package com.sohu.appwidget.bean;

import java.util.List;

public class CalendarBean {
    public List<CalendarData> calendar;
}
