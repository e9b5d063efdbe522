package com.qualaro.robin.kotlin.utility

import android.content.Intent

/**
 * Interface for handling image picker callbacks and permissions.
 */
interface ImagePickerListener {
    fun requestPermissions(permissions: Array<String>)
    /**
     * The helper passes 1 for its camera capture intent.
     */
    fun launchIntent(requestCode: Int, intent: Intent)
}
