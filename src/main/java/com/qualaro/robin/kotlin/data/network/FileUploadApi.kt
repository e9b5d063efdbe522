/*
 * Retrofit calls that upload a file described by an AppImageRequest and delete one by appId and
 * file path.
 */
package com.qualaro.robin.kotlin.data.network

import app.payload.AppImageRequest
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Query

interface FileUploadApi {
    @POST("/api/file-upload")
    fun uploadFile(@Body fileUploadRequest: AppImageRequest): Deferred<ResponseBody>

    /**
     * Both values travel as query parameters of this DELETE request.
     */
    @HTTP(method = "DELETE", path = "/api/file-remove", hasBody = true)
    fun deleteFile(@Query("appId") appId: String, @Query("filePath") filePath: String): Deferred<ResponseBody>
}
