// Stand-in for the Branch SDK (needs Branch's servers): only the members this app calls.
package io.branch.referral

import android.app.Activity
import android.content.Context
import android.net.Uri
import org.json.JSONObject

class Branch {
    fun interface BranchReferralInitListener {
        fun onInitFinished(referringParams: JSONObject?, error: BranchError?)
    }

    // No referring params without Branch's servers: the session ends in an error.
    fun initSession(callback: BranchReferralInitListener, data: Uri?, activity: Activity) {
        callback.onInitFinished(null, BranchError())
    }

    companion object {
        /**
         * A new Branch each call, unlike the SDK's singleton.
         */
        fun getAutoInstance(context: Context): Branch = Branch()

        fun getInstance(context: Context): Branch = Branch()
    }
}
