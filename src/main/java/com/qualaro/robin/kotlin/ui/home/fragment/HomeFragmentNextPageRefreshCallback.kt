/*
 * Given to the token refresh when a later home page fails. A new token reruns the stored load of
 * that page, so the paged list keeps the widgets it already has. A failed refresh shows the same
 * restart dialog as the first-page callback.
 */
package com.qualaro.robin.kotlin.ui.home.fragment

import androidx.fragment.app.FragmentActivity
import app.text.HomeStrings
import app.viewmodel.RefreshTokenCallback
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.utility.AppUtils
import com.qualaro.utils.TranslationUtils

/**
 * Same handling as HomeFragmentFirstPageRefreshCallback, except success resumes the fragment
 * instead of reloading it.
 */
class HomeFragmentNextPageRefreshCallback(private val fragment: HomeFragment) : RefreshTokenCallback {
    override fun onTokenRefreshed() {
        // resumeAfterTokenRefresh reruns the stored load with its original LoadCallback, so the
        // page request that was waiting finally gets its result.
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
        // The message, the button text and the OK action match the first-page callback, and a
        // change to one dialog needs the same change in the other.
        AppUtils.helpers.showMessageDialog(
            activity,
            TranslationUtils.fetchTranslation(
                HomeStrings.instance.reloadAppMessage(),
                fragment.resources.getString(R.string.reload_app_message)
            ),
            TranslationUtils.fetchTranslation(
                HomeStrings.instance.okButtonTitle(),
                fragment.resources.getString(R.string.ok_button_title)
            ),
            HomeFragmentReloadAction(fragment)
        )
    }
}
