// Stand-in for the WebEngage SDK (needs WebEngage's servers): only the members this app calls.
package com.webengage.sdk.android

abstract class AbstractWebEngage {
    fun user(): User = User()

    fun analytics(): Analytics = Analytics()

    fun receive(data: Map<String, String?>) {}

    fun setRegistrationID(registrationId: String?) {}
}
