package com.sohu.appwidget.bean;

import java.util.List;

/**
 * What the date widget shows during hourRange, [start hour, end hour).
 */
public class DateDisplayData {
    public String greeting;
    public List<Integer> hourRange;
    public String bgImg;
}
