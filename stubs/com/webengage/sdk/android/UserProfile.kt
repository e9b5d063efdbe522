// Stand-in for the WebEngage SDK (needs WebEngage's servers): only the members this app calls.
package com.webengage.sdk.android

class UserProfile {
    // Nothing is sent without WebEngage's servers, so the values are not kept.
    class Builder {
        fun setEmail(email: String?): Builder = this

        fun setFirstName(firstName: String?): Builder = this

        fun setLastName(lastName: String?): Builder = this

        fun setPhoneNumber(phoneNumber: String?): Builder = this

        fun build(): UserProfile = UserProfile()
    }
}
