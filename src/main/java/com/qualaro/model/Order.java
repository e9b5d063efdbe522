package com.qualaro.model;

/** An order: the one in progress (see AppConfig.getCurrentOrder) or one of the customer's past orders. */
public class Order {

    public String checkoutID = "";
    public String shopifyCheckoutURL = "";
    public String shopifyWebCheckoutURL = "";
    public float totalPrice;
    /** The customer picks the order up at the store, whose address is the shipping address. */
    public boolean storePickup;
    public String orderID = "";
    public String orderNumber = "";
    public String orderDate = "";
    public String orderStatus = "";
    public String orderStatusUrl = "";
    public String orderIdTranslateKey = "";
    private Address shippingAddress;

    public Address getShippingAddress() { return shippingAddress; }
    public void setShippingAddress(Address shippingAddress) { this.shippingAddress = shippingAddress; }
}
