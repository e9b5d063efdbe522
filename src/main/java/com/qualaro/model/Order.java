/*
 * A plain holder for one order's ids, links, total, status and items, with the shipping address
 * behind a getter and setter.
 */
package com.qualaro.model;

import java.util.ArrayList;
import java.util.List;

/** An order: the one in progress (see AppConfig.getCurrentOrder) or one of the customer's past orders. */
public class Order {

    public String checkoutID = "";
    public String shopifyCheckoutURL = "";
    public String shopifyWebCheckoutURL = "";
    /** Null when a cart's cost was missing. */
    public Float totalPrice = 0f;
    /** The customer picks the order up at the store, whose address is the shipping address. */
    public boolean storePickup;
    public String orderID = "";
    public String orderNumber = "";
    public String orderDate = "";
    public String orderStatus = "";
    public String orderStatusUrl = "";
    public String orderIdTranslateKey = "";
    /** The products ordered, each with its quantity. */
    public List<Product> orderedItems = new ArrayList<>();
    /**
     * Starts null, so an order created by getCurrentOrder has no address until one is set.
     */
    private Address shippingAddress;

    public Address getShippingAddress() { return shippingAddress; }
    public void setShippingAddress(Address shippingAddress) { this.shippingAddress = shippingAddress; }
}
