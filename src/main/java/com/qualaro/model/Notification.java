/*
 * A plain holder whose fields all start empty rather than null; time is kept as the text the store
 * gave and is not parsed here.
 */
package com.qualaro.model;

/**
 * A notification the store sent, as the notifications screen lists it; a tap opens its target
 * (type and value, as in DynamicObject).
 */
public class Notification {

    public String title = "";
    public String message = "";
    public String imageurl = "";
    public String type = "";
    public String value = "";
    /** When the store sent it. */
    public String time = "";
}
