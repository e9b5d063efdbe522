/*
 * Names the screen a log entry or metric comes from. Each constant maps to the screen name written
 * into entries.
 */
package logging

/**
 * Screen a log entry or metric comes from. [value] is the screen name that goes into the entries
 * (Java reads it as getScreenName()).
 */
enum class CheckoutSource(@get:JvmName("getScreenName") val value: String) {
    SPLASH("Splash"),
    HOME("Home"),
    CART("Cart"),
    PRODUCT_DETAIL("ProductDetail"),
    LOGIN("Login"),
    REGISTER("Register"),
    MY_ACCOUNT("MyAccount"),
    MY_ADDRESS("MyAddress"),
    NOTIFICATION("Notification"),
    BLYNK("Blynk")
}
