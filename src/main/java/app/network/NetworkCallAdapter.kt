/*
 * Sends one call to a caller-given URL through GenericApiCall on ApiClientFactory's main client
 * and reports the result through ApiCallback on the main thread. The request runs on the IO
 * dispatcher. A successful response goes to onSuccess. A failed status, a thrown exception or no
 * network goes to onError, with either the response body or a small JSON error body.
 */
package app.network

import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.network.GenericApiCall
import java.io.IOException
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody

class NetworkCallAdapter {
    companion object {
        interface ApiCallback {
            fun onSuccess(response: ResponseBody)
            fun onError(responseThrowError: ResponseBody)
        }

        /**
         * The message is inserted without escaping. The fixed messages used here contain no
         * quotes, so each becomes valid JSON, e.g. {"error":"No internet connection"}.
         */
        private fun createErrorBody(message: String): ResponseBody =
            """{"error":"$message"}"""
                .toResponseBody("application/json".toMediaTypeOrNull())

        fun getApiCall(requestUrl: String, networkStatus: ApiCallback) {
            try {
                if (MyApplicationKt.isNetworkAvailable()) {
                    // Each call starts a new scope that nothing keeps, so nothing here can cancel
                    // it. Reading ApiClientFactory.retrofit builds a new Retrofit each time on the
                    // shared client.
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            val apiResponse = ApiClientFactory.retrofit.create(GenericApiCall::class.java).getApiCall(requestUrl)
                            withContext(Dispatchers.Main) {
                                // A missing body is replaced with a JSON error body, on the
                                // success path as well as the error path.
                                val body = apiResponse.body() ?: createErrorBody("empty_response_body")
                                if (apiResponse.isSuccessful) {
                                    networkStatus.onSuccess(body)
                                }else{
                                    networkStatus.onError(body)
                                }
                            }
                        }catch (s: SocketTimeoutException){
                            // SocketTimeoutException is caught before IOException because it is a
                            // subclass of it.
                            withContext(Dispatchers.Main) {
                                networkStatus.onError(createErrorBody("Socket timeout occurred"))
                            }
                            s.printStackTrace()
                        }catch (i: IOException){
                            withContext(Dispatchers.Main) {
                                networkStatus.onError(createErrorBody("IO Exception occurred"))
                            }
                            i.printStackTrace()
                        }catch (e: Exception){
                            withContext(Dispatchers.Main) {
                                networkStatus.onError(createErrorBody("Exception occurred"))
                            }
                            e.printStackTrace()
                        }
                    }
                }else{
                    // When offline, no request is made, and onError is still called on the main
                    // thread.
                    CoroutineScope(Dispatchers.Main).launch {
                        networkStatus.onError(createErrorBody("No internet connection"))
                    }
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }
}
