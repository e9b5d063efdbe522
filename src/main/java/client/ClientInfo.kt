/*
 * Holds fixed request metadata for one app and customer session as a plain value. Every field is
 * set at construction and never changes, so new values need a new instance.
 */
package client

/**
 * What the app says about itself and the signed-in customer on every backend request (the X-*
 * headers). Java and Kotlin callers read it through the get functions.
 */
class ClientInfo(
    private val platform: String,
    private val osVersion: String,
    private val appVersion: String,
    private val buildVersion: String,
    private val shopifyCustomerId: String,
    private val deviceHash: String,
    private val previewApp: String,
    private val sessionId: String,
    private val appId: String,
    private val customerToken: String
) {
    /**
     * platform has no get function; only toString reads it.
     */
    fun getOsVersion(): String = osVersion
    fun getAppVersion(): String = appVersion
    fun getBuildVersion(): String = buildVersion
    fun getShopifyCustomerId(): String = shopifyCustomerId
    fun getDeviceHash(): String = deviceHash
    fun getPreviewApp(): String = previewApp
    fun getSessionId(): String = sessionId
    fun getAppId(): String = appId
    fun getCustomerToken(): String = customerToken

    /** The customer token is left out, so the object can be logged. */
    override fun toString(): String =
        "ClientInfo(platform=$platform, osVersion=$osVersion, appVersion=$appVersion, buildVersion=$buildVersion, " +
            "shopifyCustomerId=$shopifyCustomerId, deviceHash=$deviceHash, previewApp=$previewApp, sessionId=$sessionId, appId=$appId)"
}
