/*
 * One shared Store instance holds the customer id and tags for low-code pages. Writers set its
 * fields, and readers see the same values.
 */
package com.qualaro.robin.kotlin.lowCode

import com.qualaro.model.User2

/**
 * Customer details that low-code pages and their logs receive. Java reads it as
 * LowCodeState.instance.
 */
object LowCodeState {

    @JvmField
    val instance = Store()

    /**
     * customerId falls back to the signed-in user on every read while it is unset. Its result can
     * therefore change as users sign in or out, with no write to the field.
     */
    class Store {
        /**
         * Set when the customer's data is loaded. Until then the signed-in user's id is used, and
         * "" when nobody is signed in.
         */
        var customerId: String = ""
            get() = field.ifEmpty { User2.getCurrentUser()?.id ?: "" }

        /** The customer's tags, comma separated; "" when unknown. */
        var customerTags: String = ""
    }
}
