package com.qualaro.robin.kotlin.utility

import api.ApiUrlBuilder
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.utils.TranslationUtils
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.network.NetworkCallAdapter
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * Debounced product-suggestion searcher.
 *
 * Cancels any in-flight 300ms-delayed search when a new query arrives, so fast
 * typing only dispatches the final keystroke's query.
 *
 * Threading: the scope runs on the main dispatcher; the query is URL-encoded
 * on the IO dispatcher.
 */
public open class ProductSearcher(
    searchCallBack: SearchCallback,
) {

    public fun interface SearchCallback {
        public fun onResult(response: JSONObject)
    }

    public var callback: SearchCallback = searchCallBack
        private set

    public var searchJob: Job? = null
        private set

    /**
     * Coroutines start on Main, so delay() suspends without blocking the UI thread.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    public fun search(text: String) {
        try {
            // Cancelling first keeps at most one pending search, so only the latest query survives
            // the debounce.
            searchJob?.cancel()
            searchJob = scope.launch {
                // Debounce — a newer `search()` call cancels this before the
                // delay expires, so only the final keystroke's query ever hits
                // the network.
                delay(300)

                val baseUrl = StringBuilder(
                    ApiUrlBuilder.buildProductsUrl(1, AppConstants.EMPTY_STRING, AppConstants.RELEVANCE, AppConstants.EMPTY_STRING, null)
                )
                try {
                    // URLEncoder runs on IO and the coroutine resumes on Main afterwards.
                    val encodedText = withContext(Dispatchers.IO) {
                        URLEncoder.encode(text, AppConstants.UTF_8)
                    }
                    baseUrl.append(AppConstants.SEARCH_QUERY)
                        .append(encodedText)
                    // The language code is added only when multi-language is enabled and a current
                    // language is set.
                    if (AppConfig.multiLanguageEnabled && TranslationUtils.currentLanguage().isNotEmpty()) {
                        baseUrl.append(AppConstants.LANGUAGE_CODE).append(TranslationUtils.currentLanguage())
                    }
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                // This is appended even when encoding failed, so the request still goes out, just
                // without the query.
                baseUrl.append(AppConstants.SUGGESTION_CALL)

                NetworkCallAdapter.getApiCall(baseUrl.toString(), object : NetworkCallAdapter.Companion.ApiCallback {
                    override fun onSuccess(response: ResponseBody) {
                        try {
                            // A body that fails to parse is logged, and the callback is not
                            // invoked.
                            callback.onResult(JSONObject(response.string()))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // Errors are dropped, so the callback never fires for a failed request.
                    override fun onError(error: ResponseBody) {}
                })
            }
        } catch (e: Exception) {
            // This only covers starting the job. Exceptions thrown inside the launched coroutine
            // are not caught here.
            e.printStackTrace()
        }
    }
}
