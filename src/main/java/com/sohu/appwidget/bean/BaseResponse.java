package com.sohu.appwidget.bean;

/**
 * The server's answer: the payload sits under "data".
 */
public class BaseResponse<T> {
    public T data;
}
