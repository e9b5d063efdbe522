/*
 * Wraps the WebEngage SDK for analytics in one shared object. It holds default event names and
 * property keys, lets a JSON config rename events and choose the identifier type, and passes
 * screens, events, push tokens and notifications to the SDK. The SDK instance and its user and
 * analytics handles are fetched once and reused by every call. The login methods log a user in
 * only when identifierType matches the customer-ID, email or phone label, so updateEventNames with
 * an "id_type" value decides which identifier, if any, they use.
 */
package webengage

import com.qualaro.model.AppConstants
import com.qualaro.model.User2
import com.qualaro.robin.kotlin.utility.UtilityConstants
import com.qualaro.utils.ColorUtils
import com.webengage.sdk.android.AbstractWebEngage
import com.webengage.sdk.android.Analytics
import com.webengage.sdk.android.User
import com.webengage.sdk.android.UserProfile
import com.webengage.sdk.android.WebEngage
import org.json.JSONObject

object WebEngageTracker {
    // Event Keys
    private var loginEvent = "Login"
    /**
     * Callers can read the event names, but only updateEventNames can change them, so the defaults
     * hold until a config is applied.
     */
    var customerRegisteredEvent = "Customer Registered"
        private set
    var productViewedEvent = "Product Viewed"
        private set
    var searchedProductEvent = "Searched Product"
        private set
    var categoryViewedEvent = "Category Viewed"
        private set
    var cartViewedEvent = "Cart Viewed"
        private set
    var cartUpdatedEvent = "Cart Updated"
        private set

    var bannerClickedEvent = "Banner Clicked"
        private set
    var addedToCartEvent = "Added To Cart"
        private set
    var removedFromCartEvent = "Removed From Cart"
        private set
    var addedToWishlistEvent = "Added To Wishlist"
        private set
    var removedFromWishlistEvent = "Removed From Wishlist"
        private set
    var checkoutButtonClickedEvent = "Checkout Button Clicked"
        private set
    var checkoutCompletedEvent = "Checkout Completed"
        private set
    /**
     * The coupon event names can be changed through config but cannot be read from outside this
     * object.
     */
    private var couponCodeAppliedEvent = "Coupon Code Applied"
    private var couponCodeFailedEvent = "Coupon Code Failed"
    var shippingDetailsUpdatedEvent = "Shipping Details Updated"
        private set

    /**
     * Only getters are public for the property keys, and nothing in this object reassigns them, so
     * callers use them as fixed strings.
     */
    var termsKey = "Terms"
        private set


    var totalItemsKey = "Total Items"
        private set
    var productCountKey = "Product Count"
        private set

    var bannerNameKey = "Banner Name"
        private set

    var bannerCategoryKey = "Banner Category"
        private set
    var idKey = "Id"
        private set


    var availableKey = "Available"
        private set

    var productIdKey = "Product ID"
        private set
    var idLabelKey = "ID"
        private set

    var titleKey = "Title"
        private set

    var categoryIdKey = "Category ID"
        private set

    var retailPriceKey = "Retail Price"
        private set

    var discountKey = "Discount"
        private set


    var priceKey = "Price"
        private set

    var currencyKey = "Currency"
        private set

    var imageKey = "Image"
        private set


    var quantityKey = "Quantity"
        private set

    private var variantIdKey = "Variant ID"


    /**
     * This key spells "Id" where variantIdKey spells "ID", so the two produce different property
     * names.
     */
    var variantIdAltKey = "Variant Id"
        private set


    var stockAvailabilityKey = "Stock Availability"
        private set

    private var cartValueBeforeDiscountKey = "Cart Value Before Discount"


    private var cartValueAfterDiscountKey = "Cart Value After Discount"

    var couponCodeKey = "Coupon Code"
        private set

    var discountAmountKey = "Discount Amount"
        private set

    /**
     * This has the same text as titleKey, so properties built with either key get the same name.
     */
    var titleAltKey = "Title"
        private set

    var numberOfProductsKey = "Number of Products"
        private set
    var totalKey = "Total"
        private set

    var lineItemsKey = "Line Items"
        private set


    var productNamesKey = "Product Names"
        private set


    var totalCartLineItemKey = "Total Cart Line Item"
        private set

    var orderIdKey = "Order Id"
        private set
    var taxChargedKey = "Tax Charged"
        private set
    var shippingChargesKey = "Shipping Charges"
        private set

    var shippingAddressKey = "Shipping Address"
        private set

    var cityKey = "City"
        private set



    var stateKey = "State"
        private set

    var countryKey = "Country"
        private set
    /**
     * This is evaluated once, on first access to WebEngageTracker. The user and analytics handles
     * below are taken from this same instance.
     */
    private val webEngage: AbstractWebEngage = WebEngage.get()
    /**
     * This is public, so callers can use the SDK user directly as well as through the methods
     * below.
     */
    val user: User = webEngage.user()
    private val analytics: Analytics = webEngage.analytics()
    /**
     * Only updateEventNames sets this, from "id_type". loginWithIdentifier, identifyUser and
     * updatePhoneNumber compare it with identifier labels to decide how to log in.
     */
    private var identifierType: String = AppConstants.EMPTY_STRING

    /**
     * Passes a push notification payload to the WebEngage SDK
     */
    fun receiveNotification(data: Map<String, String?>) {
        webEngage.receive(data)
    }

    /**
     * Each optString falls back to the current value when its key is missing, so a partial config
     * renames only the events it lists and keeps earlier overrides. A null object changes nothing.
     * The config keys differ from the display names; for example, "purchase" sets
     * checkoutCompletedEvent.
     */
    fun updateEventNames(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            loginEvent = jsonObject.optString("login", loginEvent)
            customerRegisteredEvent = jsonObject.optString("register", customerRegisteredEvent)
            searchedProductEvent = jsonObject.optString("search_term", searchedProductEvent)
            productViewedEvent = jsonObject.optString("product_viewed", productViewedEvent)
            categoryViewedEvent = jsonObject.optString("collection_viewed", categoryViewedEvent)
            addedToCartEvent = jsonObject.optString("added_to_cart", addedToCartEvent)
            removedFromCartEvent = jsonObject.optString("removed_from_cart", removedFromCartEvent)
            addedToWishlistEvent = jsonObject.optString("added_to_wishlist", addedToWishlistEvent)
            checkoutButtonClickedEvent =
                jsonObject.optString("begin_checkout", checkoutButtonClickedEvent)
            checkoutCompletedEvent = jsonObject.optString("purchase", checkoutCompletedEvent)
            bannerClickedEvent = jsonObject.optString("banner_clicked", bannerClickedEvent)
            cartUpdatedEvent = jsonObject.optString("cart_updated", cartUpdatedEvent)
            removedFromWishlistEvent =
                jsonObject.optString("removed_from_wishlist", removedFromWishlistEvent)
            cartViewedEvent = jsonObject.optString("cart_viewed", cartViewedEvent)
            couponCodeAppliedEvent =
                jsonObject.optString("coupon_code_applied", couponCodeAppliedEvent)
            couponCodeFailedEvent = jsonObject.optString("coupon_code_failed", couponCodeFailedEvent)
            shippingDetailsUpdatedEvent =
                jsonObject.optString("shipping_details_updated", shippingDetailsUpdatedEvent)
            // The identifier type arrives in the same config as the event names. If "id_type" is
            // missing, the previous type is kept.
            identifierType = jsonObject.optString("id_type", identifierType)
        }
    }

    fun setRegistrationToken(token: String?) {
        // Set the push token on the WebEngage SDK
        webEngage.setRegistrationID(token)
    }

    fun trackScreen(screenName: String) {
        analytics.screenNavigated(screenName)
    }

    fun trackScreenWithData(screenName: String, screenData: HashMap<String, Any>) {
        analytics.screenNavigated(screenName, screenData)
    }

    /**
     * The event is usually one of the names above, and the params are keyed by the property keys
     * above.
     */
    fun trackEvent(event: String, params: HashMap<String, Any>) {
        analytics.track(event, params)
    }


    /**
     * This method is to login user to WebEngage with identifier type and identifier value
     *
     * @param hashMap map of identifier type and value
     */
    fun loginWithIdentifier(hashMap: HashMap<String, Any>) {
        // Any exception during login is printed and swallowed, so the caller never sees a failure.
        try {
            // A branch runs only when its key is in the map and identifierType names that same
            // identifier. For example, with the email type and a map holding both a unique user ID
            // and an email, the first branch fails and the user logs in with the email. If nothing
            // matches, no login happens.
            if (hashMap.containsKey(UtilityConstants.AnalyticsUserKey.UNIQUEUSERID.label)
                && identifierType == UtilityConstants.AnalyticsUserKey.CUSTOMERID.label
            ) {
                user.login(hashMap[UtilityConstants.AnalyticsUserKey.UNIQUEUSERID.label].toString())
            } else if (hashMap.containsKey(UtilityConstants.AnalyticsUserKey.EMAIL.label) && (identifierType == UtilityConstants.AnalyticsUserKey.EMAIL.label)) {
                // The email is lowercased so that different capitalisations of one address log in
                // as the same WebEngage user, as in identifyUser.
                val email: String =
                    hashMap[UtilityConstants.AnalyticsUserKey.EMAIL.label].toString().lowercase()
                user.login(email)
            } else if (hashMap.containsKey(UtilityConstants.AnalyticsUserKey.PHONE.label) && (identifierType == UtilityConstants.AnalyticsUserKey.PHONE.label)) {
                user.login(hashMap[UtilityConstants.AnalyticsUserKey.PHONE.label].toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This method is to identify user to WebEngage with user details
     *
     * @param user current logged in user details
     */
    fun identifyUser(user: User2) {
        //login user
        if (identifierType == UtilityConstants.AnalyticsUserKey.CUSTOMERID.label) {
            // The branches mirror loginWithIdentifier but take the value from User2, and they do
            // not check whether it is present.
            this.user!!.login(ColorUtils.asString(user.id))
        } else if (identifierType == UtilityConstants.AnalyticsUserKey.EMAIL.label) {
            this.user!!.login(user.email.lowercase())
        } else if (identifierType == UtilityConstants.AnalyticsUserKey.PHONE.label) {
            this.user!!.login(user.phoneNumber)
        }
        // The profile is sent even when no branch above logged the user in.
        val profile = UserProfile.Builder()
            .setEmail(user.email.lowercase())
            .setFirstName(user.firstName)
            .setLastName(user.lastName)
            .setPhoneNumber(user.phoneNumber).build()
        this.user!!.setUserProfile(profile)
    }

    /**
     * This method is to update user phone number to WebEngage to identify user
     *
     * @param phoneNumber updated phone number
     */
    fun updatePhoneNumber(phoneNumber: String) {
        // The user is logged in again with the new number only when phone is the identifier. The
        // profile below is updated in every case, with only the phone number set.
        if (identifierType == UtilityConstants.AnalyticsUserKey.PHONE.label) user!!.login(
            phoneNumber
        )
        val profile = UserProfile.Builder()
            .setPhoneNumber(phoneNumber).build()
        user!!.setUserProfile(profile)
    }

    /**
     * This method is to set user's notification subscription
     *
     * @param permission is allowed or not
     */
    fun setPushOptIn(permission: Boolean) {
        // Set the on device push opt-in status for the current user to WebEngage SDK.
        user!!.setDevicePushOptIn(permission)
    }
}
