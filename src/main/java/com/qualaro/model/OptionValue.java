/*
 * Holds only the value's display name, which is empty until set.
 */
package com.qualaro.model;

/** A value of a product option, such as "M" of size. */
public class OptionValue {

    public String name = "";
}
