package com.qualaro.model;

/** Where a link, banner or notification leads: a named target of a type (product, collection, url, ...) with its value. */
public class DynamicObject {

    public String name;
    public String type;
    public String value;
    public String sortparam;
}
