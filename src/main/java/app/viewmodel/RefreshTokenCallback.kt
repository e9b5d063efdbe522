/*
 * Callback pair reporting whether a token refresh succeeded or failed.
 */
package app.viewmodel

interface RefreshTokenCallback {
    fun onTokenRefreshed()
    fun onRefreshFailed()
}
