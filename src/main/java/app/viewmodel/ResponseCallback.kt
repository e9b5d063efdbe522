/*
 * A callback pair for requests whose result is an unparsed OkHttp ResponseBody.
 */
package app.viewmodel

import okhttp3.ResponseBody

interface ResponseCallback {
    fun onSuccess(response: ResponseBody)
    fun onError(throwable: Throwable)
}
