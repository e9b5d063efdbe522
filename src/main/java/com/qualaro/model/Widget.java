/*
 * A plain holder for one widget. isShow starts true, so a widget is shown unless a parser turns it
 * off, and dataJSONArray starts empty while title starts null.
 */
package com.qualaro.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A widget of a store page, as the page's JSON gives it (see api.ListParser.parseHomePage): its
 * kind (addOnType), entries and schedule, epoch seconds as text ("" when unscheduled).
 */
public class Widget {

    public String widgetId = "";
    public String widgetType = "";
    public String addonName = "";
    public int addOnType;
    public JSONObject title;
    public JSONArray dataJSONArray = new JSONArray();
    public String sort = "";
    public boolean isShow = true;
    public String widgetStarttime = "";
    public String widgetEndtime = "";
}
