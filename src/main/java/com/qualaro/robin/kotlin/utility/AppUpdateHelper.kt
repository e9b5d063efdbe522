/*
 * Recognises a server reply saying the app must be updated and shows a dialog the user cannot
 * dismiss, which opens the store listing and closes the current activity. handlePreviewError reads
 * the JSON body out of an HTTP error and passes it to handlePreviewResponse, which checks the
 * status and code before calling showUpdateDialog. Both return false when preview mode is off or
 * the reply doesn't match, so callers can fall back to their own error handling.
 */
package com.qualaro.robin.kotlin.utility

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.qualaro.model.AppConstants
import com.qualaro.robin.R
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Utilities for handling preview-mode update requirements.
 */
object AppUpdateHelper {

    fun handlePreviewError(activity: Activity, error: Throwable): Boolean {
        if (!AppConstants.HAS_PREVIEW_MODE_ENABLED) {
            return false
        }
        val httpException = error as? HttpException ?: return false
        // A missing response or error body becomes an empty string, which the blank check below
        // rejects.
        val rawBody = httpException.response()?.errorBody()?.string().orEmpty()
        if (rawBody.isBlank()) {
            return false
        }
        // A body that isn't valid JSON is caught here and reported as false rather than thrown.
        return try {
            handlePreviewResponse(activity, JSONObject(rawBody))
        } catch (_: Exception) {
            false
        }
    }

    fun handlePreviewResponse(activity: Activity, response: JSONObject): Boolean {
        if (!AppConstants.HAS_PREVIEW_MODE_ENABLED) {
            return false
        }
        val status = response.optString("status", "")
        // Status is compared ignoring case, so "FAILURE" matches, while the code below must match
        // exactly.
        if (!status.equals("failure", true)) {
            return false
        }
        val code = response.optString("code", "")
        if (code != "APP_UPDATE_REQUIRED") {
            return false
        }
        val message = response.optString(
            "message",
            activity.getString(R.string.preview_app_update_required_default_message)
        )
        showUpdateDialog(activity, message)
        // Returns true even when showUpdateDialog skips the dialog for a finishing activity.
        return true
    }

    private fun showUpdateDialog(activity: Activity, message: String) {
        if (activity.isFinishing) {
            return
        }

        // setCancelable(false) blocks back and outside taps, so the OK button is the only way out.
        AlertDialog.Builder(activity, R.style.customAlert)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.alert_positive_ok) { _, _ ->
                openPlayStore(activity)
                if (!activity.isFinishing) {
                    activity.finish()
                }
            }
            .show()
    }

    private fun openPlayStore(activity: Activity) {
        val packageName = activity.packageName
        // The market link is aimed at the store app; if no activity can handle it, the catch below
        // opens the web listing instead.
        val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")).apply {
            `package` = "com.android.vending"
        }
        try {
            activity.startActivity(marketIntent)
        } catch (_: ActivityNotFoundException) {
            val webIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
            )
            activity.startActivity(webIntent)
        }
    }
}
