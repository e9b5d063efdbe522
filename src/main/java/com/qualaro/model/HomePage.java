/*
 * The widget list starts empty rather than null and keeps the order in which widgets are added.
 */
package com.qualaro.model;

import java.util.ArrayList;
import java.util.List;

/** A page of the store's home page: its widgets in the order shown. */
public class HomePage {

    public List<Widget> widgetList = new ArrayList<>();
}
