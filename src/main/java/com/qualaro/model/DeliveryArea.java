/*
 * A plain holder whose two fields start empty rather than null.
 */
package com.qualaro.model;

/** An area the store delivers to, by name and zipcode; the cart asks for its delivery slots. */
public class DeliveryArea {

    public String name = "";
    public String zipcode = "";
}
