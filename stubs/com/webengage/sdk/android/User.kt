// Stand-in for the WebEngage SDK (needs WebEngage's servers): only the members this app calls.
package com.webengage.sdk.android

class User {
    /** The logged-in user's id and the last profile set. */
    var userId: String? = null
        private set
    var profile: UserProfile? = null
        private set

    fun login(userId: String?) {
        this.userId = userId
    }

    fun logout() {
        userId = null
    }

    fun setUserProfile(userProfile: UserProfile) {
        profile = userProfile
    }

    /**
     * Ignored, unlike WebEngage's push opt-in setting.
     */
    fun setDevicePushOptIn(state: Boolean) {}
}
