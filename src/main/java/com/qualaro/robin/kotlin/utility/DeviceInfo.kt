package com.qualaro.robin.kotlin.utility

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager

/**
 * Device descriptors read from Build or fixed strings. Only getCarrierName needs a Context.
 */
internal class DeviceInfo {
    fun getDeviceType(): String {
        return "MOBILE"
    }

    // Android platform identifier
    val platform: String
        get() = "ANDROID"

    // Operating system name
    val osName: String
        get() = "ANDROID"

    // Android OS version (e.g., "13", "14")
    val osVersion: String
        get() = Build.VERSION.RELEASE

    // Device manufacturer (e.g., Samsung, Google)
    val manufacturer: String
        get() = Build.MANUFACTURER

    // Device model name (e.g., Pixel 6)
    val model: String
        get() = Build.MODEL

    // Android SDK version (numeric)
    val sdkVersion: Int
        get() = Build.VERSION.SDK_INT

    // Name of the network operator, or "unknown" when unavailable
    fun getCarrierName(mContext: Context): String {
        // `as?` yields null if the service is missing or of another type, and the result then
        // falls back to "unknown".
        val telephonyManager =
            mContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

        return telephonyManager?.networkOperatorName ?: "unknown"
    }

    /**
     * Fixed values, not read from the installed package.
     */
    val appVersion: String
        get() = "2.4"

    val schemaVersion: Int
        get() = 15
}
