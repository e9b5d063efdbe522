// Stand-in for the Facebook SDK (needs Facebook's servers): only the members this app calls.
package com.facebook.applinks

import android.content.Context
import android.net.Uri

class AppLinkData(val targetUri: Uri?) {
    fun interface CompletionHandler {
        fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?)
    }

    companion object {
        // No deferred app link without Facebook's servers.
        fun fetchDeferredAppLinkData(context: Context, completionHandler: CompletionHandler) {
            // Runs at once on the calling thread, unlike Facebook.
            completionHandler.onDeferredAppLinkDataFetched(null)
        }
    }
}
