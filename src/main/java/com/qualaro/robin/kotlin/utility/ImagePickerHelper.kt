/*
 * Lets a screen get an image from the camera or the photo picker. pickImage first checks the
 * CAMERA permission: if it is granted, it shows a dialog with two translated options; otherwise it
 * asks the ImagePickerListener to request the permission, and retryPickImage runs the same check
 * again. The camera option hands an ACTION_IMAGE_CAPTURE intent to the listener, and the gallery
 * option launches the caller's photo-picker launcher. setListener must be called first for the
 * permission and camera paths to do anything.
 */
package com.qualaro.robin.kotlin.utility

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import app.text.CommonStrings
import app.text.ProductReviewStrings
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.utils.TranslationUtils

/**
 * Helper for picking an image from the gallery (photo picker) or the camera.
 * Checks the camera permission before showing the source dialog.
 */
class ImagePickerHelper(private val context: Context?) {

        /**
         * Only index 0 is checked in pickImage, while requestCameraPermission asks the listener
         * for the whole array.
         */
        private val permissions = arrayOf(Manifest.permission.CAMERA)
        
        /**
         * Until setListener is called this stays null, and permission requests and camera launches
         * are silently skipped.
         */
        private var listener: ImagePickerListener? = null

        fun setListener(listener: ImagePickerListener) {
            this.listener = listener
        }

        /**
         * Any exception, including the one thrown by context!! when the helper was built with a
         * null context, is logged and treated as granted, so the caller goes on to the dialog.
         */
        private fun hasPermission(permission: String): Boolean {
            return try {
                ContextCompat.checkSelfPermission(context!!, permission) == PackageManager.PERMISSION_GRANTED
            } catch (e: Exception) {
                MyApplicationKt.logException(e, true)
                e.printStackTrace()
                true
            }
        }

        private fun requestCameraPermission() {
            listener?.requestPermissions(permissions)
        }

        /**
         * Item clicks are matched by comparing the tapped label with a fresh translation built
         * from requireContext's strings. pickImage passes the same context, so the labels match; a
         * label matching neither option does nothing. Any exception while building the dialog is
         * printed, and no dialog appears.
         */
        private fun showSourceDialog(requireContext: Context?, launcher: ActivityResultLauncher<PickVisualMediaRequest>) {
            try {
                val takePhotoText = TranslationUtils.translate(
                    ProductReviewStrings.takePhotoKey,
                    context!!.resources.getString(R.string.take_photo)
                )
                val chooseFromGalleryText = TranslationUtils.translate(
                    ProductReviewStrings.chooseFromGalleryKey,
                    context!!.resources.getString(R.string.choose_from_gallery)
                )
                
                val options = arrayOf<CharSequence>(takePhotoText, chooseFromGalleryText)
                // Assigned only after create; the cancel button's lambda reads this variable when
                // clicked, so the dialog exists by then.
                var alertDialog: AlertDialog? = null
                val builder = AlertDialog.Builder(requireContext)
                builder.setTitle(
                    TranslationUtils.translate(
                        ProductReviewStrings.popupTitleKey,
                        context!!.resources.getString(R.string.add_photo)
                    )
                )
                builder.setItems(options) { dialog, item ->
                    if (options[item] == TranslationUtils.translate(
                            ProductReviewStrings.takePhotoKey,
                            requireContext?.getString(R.string.take_photo)
                        )) {
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // Request code 1 and the capture intent go to the listener, which does the
                        // actual launch.
                        listener?.launchIntent(1, intent)
                    } else if (options[item] == TranslationUtils.translate(
                            ProductReviewStrings.chooseFromGalleryKey,
                            requireContext?.getString(R.string.choose_from_gallery)
                        )) {
                        // Asks the photo picker for images only; the result arrives through the
                        // callback the caller registered on launcher.
                        launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                    }
                }
                builder.setPositiveButton(
                    TranslationUtils.translate(
                        CommonStrings.cancelKey,
                        context!!.resources.getString(R.string.cancel_button_title)
                    )
                ) { dialog, which ->
                    alertDialog?.dismiss()
                }
                val createdDialog = builder.create()
                alertDialog = createdDialog
                createdDialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun pickImage(launcher: ActivityResultLauncher<PickVisualMediaRequest>) {
            try {
                if (hasPermission(permissions[0])) {
                    showSourceDialog(context, launcher)
                } else {
                    requestCameraPermission()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Reruns the full check: with permission now granted the dialog opens, otherwise the
         * listener is asked again.
         */
        fun retryPickImage(launcher: ActivityResultLauncher<PickVisualMediaRequest>) {
            pickImage(launcher)
        }
}
