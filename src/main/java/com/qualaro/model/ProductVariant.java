/*
 * option1 and option2 start null, while the other fields start empty or at 0.
 */
package com.qualaro.model;

/** A variant of a product: one combination of its option values. */
public class ProductVariant {

    public String variantId = "";
    public String option1;
    public String option2;
    public String variantTitle = "";
    public float sellingPrice;
    public float retailPrice;
    public int inventoryQuantity;
}
