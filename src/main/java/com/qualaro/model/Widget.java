package com.qualaro.model;

/** A widget of a store page, as the page's JSON gives it. */
public class Widget {

    public String widgetType = "";
}
