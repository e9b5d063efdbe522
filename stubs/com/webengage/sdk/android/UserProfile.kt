// Stand-in for the WebEngage SDK (needs WebEngage's servers): only the members this app calls.
package com.webengage.sdk.android

data class UserProfile(val email: String?, val firstName: String?, val lastName: String?, val phoneNumber: String?) {
    class Builder {
        private var email: String? = null
        private var firstName: String? = null
        private var lastName: String? = null
        private var phoneNumber: String? = null

        fun setEmail(email: String?): Builder = apply { this.email = email }

        fun setFirstName(firstName: String?): Builder = apply { this.firstName = firstName }

        fun setLastName(lastName: String?): Builder = apply { this.lastName = lastName }

        fun setPhoneNumber(phoneNumber: String?): Builder = apply { this.phoneNumber = phoneNumber }

        fun build(): UserProfile = UserProfile(email, firstName, lastName, phoneNumber)
    }
}
