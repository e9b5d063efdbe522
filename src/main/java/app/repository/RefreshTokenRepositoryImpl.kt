/*
 * Fetches an SfTokenResponse by awaiting RefreshTokenApi.getSFToken with AppConstants.APP_ID
 * inside a CoroutineTask's produceResult.
 */
package app.repository

import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.model.response.SfTokenResponse
import com.qualaro.robin.kotlin.data.network.RefreshTokenApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import kotlinx.coroutines.Dispatchers

class RefreshTokenRepositoryImpl(
    private val refreshTokenApi: RefreshTokenApi
) : RefreshTokenRepository {

    /**
     * Takes no arguments; AppConstants.APP_ID is the only value sent, so every call makes the same
     * request.
     */
    override fun getSfToken(): CoroutineTask<SfTokenResponse> {
        return object : CoroutineTask<SfTokenResponse>(Dispatchers.Default, Dispatchers.Main) {
            @Throws(Exception::class)
            override suspend fun produceResult(): SfTokenResponse {
                return refreshTokenApi.getSFToken(AppConstants.APP_ID).await()
            }
        }
    }
}
