/*
 * Event list payload: the topics listed under "topics".
 */
package com.sohu.appwidget.bean;

import java.util.List;

public class EventBean {
    public List<TopicBean> topics;
}
