/*
 * Shows a three-button rating dialog and stores the user's choice in PreferenceManager.
 * showIfNeeded uses those stored values to decide whether to show the dialog again. When launch
 * counting is enabled, it shows the dialog from the second counted launch on; otherwise it shows
 * it right away. Each button handler writes the flags that hasRated and the skip check read.
 */
package com.qualaro.robin.kotlin.utility

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import com.qualaro.utils.TranslationUtils
import com.qualaro.robin.R
import translation.RateDialogTranslations

class RateAppDialog {

    companion object {
        private var APP_TITLE = AppConstants.APP_NAME
        private var packageName = AppConstants.PACKAGE_NAME


        /**
         * Opens the store listing through the market scheme. If no activity handles that, it opens
         * the web listing instead. The flags are written first, so they stay set whatever the
         * launch does.
         */
        private fun onRateClicked(mContext: Context,dialog: DialogInterface?, which: Int) {
            PreferenceManager.put("dontshowagain", true)
            PreferenceManager.put("rating_completed", true)
            PreferenceManager.put("APP VERSION", "15")
            try {
                mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppConstants.PACKAGE_NAME)))
            } catch (anfe: ActivityNotFoundException) {
                mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + AppConstants.PACKAGE_NAME)))

            }

        }


        private fun onNoThanksClicked(dialog: DialogInterface?, which: Int) {
            PreferenceManager.put("rating_completed", true)
            PreferenceManager.put("dontshowagain", true)
            PreferenceManager.put("APP VERSION", "15")
        }

        /**
         * This clears dontshowagain but still writes the version marker. hasRated becomes true,
         * but the skip check stays false, so the dialog can appear again.
         */
        private fun onRemindLaterClicked(dialog: DialogInterface?, which: Int) {
            PreferenceManager.put("dontshowagain", false)
            PreferenceManager.put("APP VERSION", "15")

        }

    }

    private var message = ""
    private fun showRateDialog(mContext: Context) {
        try {
            val builder = AlertDialog.Builder(mContext)
            message = TranslationUtils.fetchTranslation(RateDialogTranslations.rateMessageKey())
            // When no translation is found, the message is built from two resource strings around
            // the app title. Otherwise, the {{APP_NAME}} placeholder is filled in.
            if (message.length == 0) {
                message = mContext.getString(R.string.label_rate_msg_1)+" "+APP_TITLE+" "+
                        mContext.getString(R.string.label_rate_msg_2)
            }
            else {
                message =  message.replace("{{APP_NAME}}", APP_TITLE)
            }
            var title = mContext.getString(R.string.label_rate) + " " + APP_TITLE
            title = TranslationUtils.fetchTranslationOrDefault(RateDialogTranslations.rateTitleKey(), title)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setIcon(R.mipmap.ic_launcher)

            builder.setPositiveButton(TranslationUtils.fetchTranslationOrDefault(RateDialogTranslations.rateYesKey(),mContext.getString(R.string.alert_positive_yes))) { dialog, which -> onRateClicked(mContext, dialog, which) }

            builder.setNegativeButton( TranslationUtils.fetchTranslationOrDefault(RateDialogTranslations.noThanksKey(),mContext.getString(R.string.alert_no_thanks))) { dialog, which -> onNoThanksClicked(dialog, which) }

            builder.setNeutralButton(TranslationUtils.fetchTranslationOrDefault(RateDialogTranslations.remindLaterKey(),mContext.getString(R.string.alert_remind_later)))  { dialog, which -> onRemindLaterClicked(dialog, which) }

            val rateDialog = builder.create()
            // The dialog can only be dismissed through one of the three buttons, so some handler
            // always records a choice.
            rateDialog.setCancelable(false)
            rateDialog.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    fun showIfNeeded(islaunchEnabled: Boolean,mContext: Context) {
        try {
            // Skipped only when both flags hold. Every button writes "APP VERSION" = "15"; rate and
            // no thanks set dontshowagain, so they stop later dialogs, and remind later clears it.
            if (PreferenceManager.getOrDefault("dontshowagain",false).toString().toBoolean() && hasRated()) {
                return
            }
            if (islaunchEnabled) {
                // Values are read through toString so any stored number parses as a Long. For
                // example, a stored 1 gives launchCount 2, which is written back and meets the
                // threshold below.
                var storedLaunchCount = PreferenceManager.getOrDefault("launch_count",0).toString().toLong()
                val launchCount = storedLaunchCount + 1
                PreferenceManager.put("launch_count", launchCount)
                var firstLaunchTime = PreferenceManager.getOrDefault("date_firstlaunch",0).toString().toLong()
                // date_firstlaunch is written only on the first counted launch and is not read in
                // this class.
                if (firstLaunchTime == 0L) {
                    PreferenceManager.put("date_firstlaunch", System.currentTimeMillis())
                }
                if (launchCount >= 2) {
                    showRateDialog(mContext)
                }
            } else {
                showRateDialog(mContext)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun hasRated(): Boolean {
        // This is true once any button has been pressed, since every handler stores "15" under
        // this key.
        return PreferenceManager.getOrDefault("APP VERSION","").toString() == "15"
    }


}
