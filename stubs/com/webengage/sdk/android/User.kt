// Stand-in for the WebEngage SDK (needs WebEngage's servers): only the members this app calls.
package com.webengage.sdk.android

class User {
    fun login(userId: String?) {}

    fun logout() {}

    fun setUserProfile(userProfile: UserProfile) {}

    fun setDevicePushOptIn(state: Boolean) {}
}
