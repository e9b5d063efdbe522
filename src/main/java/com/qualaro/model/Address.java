/*
 * Holds a postal address as plain mutable fields behind getters and setters that do no checking.
 * Every field starts null and holds whatever the caller last set, so readers must expect null for
 * any part that was never filled.
 */
package com.qualaro.model;

/** A customer's postal address. */
public class Address {

    /**
     * Null until a caller sets it; nothing here generates an id.
     */
    private String addressID;
    private String firstName;
    private String lastName;
    /**
     * The two street lines are separate fields, and either one may be null.
     */
    private String address1;
    private String address2;
    private String city;
    private String company;
    private String state;
    private String country;
    /**
     * Set independently of country, so nothing here keeps the name and the code consistent with
     * each other.
     */
    private String countryCode;
    private String zipcode;
    private String phone;

    public String getAddressID() { return addressID; }
    public void setAddressID(String addressID) { this.addressID = addressID; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getAddress1() { return address1; }
    public void setAddress1(String address1) { this.address1 = address1; }
    public String getAddress2() { return address2; }
    public void setAddress2(String address2) { this.address2 = address2; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getCompany() { return company; }
    public void setCompany(String company) { this.company = company; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public String getZipcode() { return zipcode; }
    public void setZipcode(String zipcode) { this.zipcode = zipcode; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
}
