/*
 * One topic with its id, title, thumbnail and the feed entries listed under it.
 */
package com.sohu.appwidget.bean;

import java.util.List;

public class TopicBean {
    public String id;
    public String title;
    public String iconThumb;
    public List<Feed> feeds;

    public static class Feed {
        public String title;
        public String text;
        /** ms */
        public long displayTime;
    }
}
