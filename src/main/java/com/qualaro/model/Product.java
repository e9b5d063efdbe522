/*
 * A plain holder for a product as listed and as a cart line: its ids, prices, quantities and the
 * selected variant's details. Its options and variants are kept in lists that start empty. Only a
 * few fields have accessors; the rest are read and written directly.
 */
package com.qualaro.model;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A product of the store, with its options and variants. */
public class Product {

    public String productID = "";
    public String name = "";
    public String handle = "";
    public String lineItemHandle = "";
    public float sellingPrice;
    public float retailPrice;
    public int quantity;
    /** The units of quantity given free (by an offer), and the unit price before any discount. */
    public int freeQuantity;
    public float original_unit_price;
    /**
     * Boxed, so it starts null, unlike quantity, which starts at 0.
     */
    public Integer availableQuantity;
    /** The id of the selected variant (its gid), which keys the product's cart line. */
    public String optionString;
    public String imageUrl;
    public String vendor;
    /** The selected variant's title, its stock keeping unit and barcode. */
    public String optionTitle;
    public String sku;
    public String barcode;
    public JSONObject customAttributes;
    public String discountType = "";
    public String discountDescription = "";
    public List<ProductOption> options = new ArrayList<>();
    public List<ProductVariant> variants = new ArrayList<>();

    public String getProductID() { return productID; }
    public String getName() { return name; }
    public String getOptionString() { return optionString; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
}
