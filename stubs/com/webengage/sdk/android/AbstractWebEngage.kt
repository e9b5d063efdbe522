// Stand-in for the WebEngage SDK (needs WebEngage's servers): only the members this app calls.
package com.webengage.sdk.android

abstract class AbstractWebEngage {
    private val user = User()
    private val analytics = Analytics()

    fun user(): User = user

    fun analytics(): Analytics = analytics

    /**
     * Push data is ignored, unlike WebEngage.
     */
    fun receive(data: Map<String, String?>) {}

    fun setRegistrationID(registrationId: String?) {}
}
