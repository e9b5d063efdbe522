/*
 * Listens for WebEngage anonymous-ID changes and stores each new ID, null included, in
 * AppConfig.anonymousID.
 */
package webengage

import android.content.Context
import com.qualaro.model.AppConfig
import com.webengage.sdk.android.callbacks.StateChangeCallbacks

class AnonymousIdCallback: StateChangeCallbacks() {
    override fun onAnonymousIdChanged(context: Context?, anonymousUserID: String?) {
        super.onAnonymousIdChanged(context, anonymousUserID)
        // This runs after the base callback, so the shared value holds the latest ID the SDK
        // reported.
        AppConfig.anonymousID = anonymousUserID
    }
}
