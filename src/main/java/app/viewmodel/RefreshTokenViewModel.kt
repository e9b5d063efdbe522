/*
 * Fetches a storefront token from the repository, decrypts it and installs it as the shared access
 * token, then notifies a RefreshTokenCallback. retryCount lives on the ViewModel, so the limit of
 * three applies across all refreshToken calls on one instance, and nothing in this class resets
 * it.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import app.repository.RefreshTokenRepository
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import com.qualaro.robin.kotlin.utility.TokenDecryptor
import com.qualaro.robin.kotlin.utility.runTask

class RefreshTokenViewModel(private val repository: RefreshTokenRepository) : ViewModel() {

    var retryCount = 0

    fun refreshToken(refreshTokenInterface: RefreshTokenCallback) {
        // Each successful refresh counts; after three the refresh is reported as failed
        if(retryCount < 3) {
            repository.getSfToken().runTask(
                onSuccess = { resp ->

                    if (resp.status.equals("success")) {
                        // A success status with a null sfToken calls neither callback and leaves
                        // retryCount unchanged.
                        resp.sfToken?.let {
                            saveToken(it, true)
                            retryCount += 1
                            refreshTokenInterface.onTokenRefreshed()
                        }
                    } else {
                        refreshTokenInterface.onRefreshFailed()
                    }
                }
            )
        }else{
            refreshTokenInterface.onRefreshFailed()
        }
    }



    fun saveToken(token:String, updateToken:Boolean = false){
        // Only the decrypted form goes into AppConstants; the encrypted token is what gets stored
        // in preferences when updateToken is true.
        val decrpyt = TokenDecryptor().decrypt(token,false)
        MyApplicationKt.setTrackerWithAutoTracking(null)
        AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN = decrpyt
        if(updateToken) PreferenceManager.put("TOKEN_TEXT",token)

    }
}
