package com.qualaro.model;

import org.json.JSONObject;

/** A widget of a store page, as the page's JSON gives it. */
public class Widget {

    public String widgetType = "";
    public String addonName = "";
    public JSONObject title;
}
