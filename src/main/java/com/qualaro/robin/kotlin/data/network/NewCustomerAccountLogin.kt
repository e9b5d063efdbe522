/*
 * Calls for a login token exchange and for logout, both sent to URLs given by the caller.
 */
package com.qualaro.robin.kotlin.data.network

import com.qualaro.robin.kotlin.data.model.response.TokenResponse
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface NewCustomerAccountLogin {
    /**
     * Sends an authorization code and its code_verifier as a form-encoded body, with the origin
     * header set per call. Retrofit leaves out any field whose value is null.
     */
    @FormUrlEncoded
    @POST
    suspend fun getToken(
        @Url url: String?,
        @Field("client_id") clientId: String?,
        @Field("code") code: String?,
        @Field("code_verifier") codeVerifier: String?,
        @Field("grant_type") grantType: String?,
        @Field("redirect_uri") redirectUri: String?,
        @Header("origin") origin: String?,
    ): TokenResponse

    /**
     * Logout is a GET that carries the ID token as id_token_hint. It returns a Deferred of the
     * full response, so callers can read the status.
     */
    @GET
    fun initLogout(
        @Url url: String?,
        @Query("id_token_hint") idToken: String?
    ): Deferred<Response<ResponseBody>>
}
