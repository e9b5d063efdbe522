/*
 * A plain holder with no defaults: every field starts null, and aspectRatio starts at 0, until a
 * parser sets them, so readers must check for null.
 */
package com.qualaro.model;

import org.json.JSONArray;
import org.json.JSONObject;

/** Where a link, banner or notification leads: a named target of a type (product, collection, url, ...) with its value. */
public class DynamicObject {

    public String name;
    public String type;
    public String value;
    public String sortparam;
    /** A home page widget's entry: its image or video, their shape, texts over them and settings. */
    public String imageUrl;
    public String videoUrl;
    public double aspectRatio;
    public String translateKey;
    public JSONArray overlayString;
    public JSONObject jsonObject;
    public JSONObject config;
}
