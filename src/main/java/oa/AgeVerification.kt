/*
 * Builds and shows a non-cancellable age dialog. Confirming stores a flag in PreferenceManager and
 * then calls onAccepted. Exiting calls onRejected and stores nothing, so the check comes back on
 * the next launch. Use create, then withCallback, then show. The dialog is tied to the lifecycle
 * owner and is closed when that owner is destroyed.
 */
package oa

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.text.SplashTranslationKeys
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import com.qualaro.utils.TranslationUtils

/**
 * The store's age gate. It asks once; a confirmed age is remembered, so isRequired is false on
 * later launches. The dialog cannot be cancelled: the visitor either confirms or leaves.
 */
class AgeVerification private constructor(
    private val activity: Activity,
    private val lifecycleOwner: LifecycleOwner
) {

    interface Callback {
        fun onAccepted()
        fun onRejected()
    }

    /**
     * Optional. Without a callback, the buttons only close the dialog and the confirmation is
     * still stored.
     */
    private var callback: Callback? = null
    /**
     * Kept so the lifecycle observer can close the dialog when the screen is destroyed.
     */
    private var dialog: AlertDialog? = null

    /**
     * Returns this so it can be chained between create and show.
     */
    fun withCallback(callback: Callback): AgeVerification {
        this.callback = callback
        return this
    }

    fun show() {
        // A finishing activity gets no dialog and no observer.
        if (activity.isFinishing) return
        val dialog = AlertDialog.Builder(activity)
            .setTitle(TranslationUtils.getTextOrFallback(SplashTranslationKeys.ageVerificationTitle, "Age verification"))
            .setMessage(
                TranslationUtils.getTextOrFallback(
                    SplashTranslationKeys.ageVerificationMessage,
                    "You must be of legal age to enter this store. Please confirm your age to continue."
                )
            )
            .setCancelable(false)
            .setPositiveButton(TranslationUtils.getTextOrFallback(SplashTranslationKeys.ageVerificationConfirm, "I am of legal age")) { d, _ ->
                // Remembered before the callback, so a crash in the next screen does not ask again.
                PreferenceManager.put(VERIFIED_KEY, true)
                // Dismissed before the callback runs, so the callback can open the next screen
                // without the dialog on top.
                d.dismiss()
                callback?.onAccepted()
            }
            .setNegativeButton(TranslationUtils.getTextOrFallback(SplashTranslationKeys.ageVerificationExit, "Exit")) { d, _ ->
                d.dismiss()
                // Nothing is stored, so isRequired stays true and the gate shows again next time.
                callback?.onRejected()
            }
            .create()
        // Stored before show, so an onDestroy arriving at any point afterwards finds the dialog.
        this.dialog = dialog
        // Closes the dialog with its screen, so the window does not leak.
        lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                // The qualified names point to the outer field, since the local val dialog shadows
                // it inside show.
                this@AgeVerification.dialog?.dismiss()
                this@AgeVerification.dialog = null
            }
        })
        // Shown only after the observer is registered.
        dialog.show()
    }

    /**
     * Both the stored flag and the instance factory live here, so isRequired works without an
     * instance.
     */
    companion object {
        /**
         * The same key is written on confirm and read by isRequired.
         */
        private const val VERIFIED_KEY = "AGE VERIFIED"

        /** True until the visitor has confirmed their age once. */
        fun isRequired(): Boolean =
            PreferenceManager.getOrDefault(VERIFIED_KEY, false).toString().toBoolean().not()

        /**
         * The constructor is private, so create is the only way to build an instance.
         */
        fun create(activity: Activity, lifecycleOwner: LifecycleOwner): AgeVerification =
            AgeVerification(activity, lifecycleOwner)
    }
}
