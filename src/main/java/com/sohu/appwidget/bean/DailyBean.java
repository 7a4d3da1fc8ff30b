/*
 * Daily news payload: its date, a link for the whole list, and headlines, each with a link.
 */
package com.sohu.appwidget.bean;

import java.util.List;

public class DailyBean {
    /** ms */
    public long date;
    public String jumpUrl;
    public List<News> news;

    public static class News {
        public String title;
        public String titleAnchorUrl;
    }
}
