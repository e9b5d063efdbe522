/*
 * Records the customer's logout as a CleverTap event; any SDK exception is printed and swallowed,
 * so onUserLogout always returns normally.
 */
package clevertap

import android.content.Context
import com.clevertap.android.sdk.CleverTapAPI

/**
 * CleverTap calls tied to the customer's session.
 */
object CleverTapManager {

    private const val LOGOUT_EVENT = "User Logout"

    /**
     * CleverTap has no logout of its own: the logout is recorded as an event on the profile that
     * was signed in, and the next onUserLogin switches to the next customer's profile.
     */
    fun onUserLogout(context: Context) {
        try {
            // A null default instance sends nothing.
            CleverTapAPI.getDefaultInstance(context)?.pushEvent(LOGOUT_EVENT)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
