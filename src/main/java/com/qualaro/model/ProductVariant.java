package com.qualaro.model;

/** A variant of a product: one combination of its option values. */
public class ProductVariant {

    public String variantID = "";
    public String variantTitle = "";
    public float sellingPrice;
    public float retailPrice;
    public int inventoryQuantity;
}
