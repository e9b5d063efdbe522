package com.qualaro.robin.kotlin.ui.home.fragment

import androidx.fragment.app.FragmentActivity
import app.text.ListParser
import app.viewmodel.RefreshTokenCallback
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.utility.AppUtils
import com.qualaro.utils.TranslationUtils

/**
 * Same handling as the B variant, except success resumes the fragment instead of reloading it.
 */
class HomeFragmentRefreshCallbackD(private val fragment: HomeFragment) : RefreshTokenCallback {
    override fun onTokenRefreshed() {
        fragment.resumeAfterTokenRefresh()
    }

    override fun onRefreshFailed() {
        // Skipped once the fragment has no activity; the dialog is posted to the UI thread
        // whatever thread the callback arrives on.
        fragment.activity?.let { activity ->
            activity.runOnUiThread {
                showReloadDialog(activity, fragment)
            }
        }
    }

    private fun showReloadDialog(activity: FragmentActivity, fragment: HomeFragment) {
        AppUtils.helpers.showMessageDialog(
            activity,
            TranslationUtils.fetchTranslation(
                ListParser.instance.reloadAppMessage(),
                fragment.resources.getString(R.string.reload_app_message)
            ),
            TranslationUtils.fetchTranslation(
                ListParser.instance.okButtonTitle(),
                fragment.resources.getString(R.string.ok_button_title)
            ),
            HomeFragmentReloadActionD(fragment)
        )
    }
}
