/*
 * The option's values start as an empty list and keep the order in which they are added.
 */
package com.qualaro.model;

import java.util.ArrayList;
import java.util.List;

/** One of a product's options (such as size) with its values. */
public class ProductOption {

    public String name = "";
    public List<OptionValue> optionValues = new ArrayList<>();
}
