package app.repository

import android.content.Context
import app.payload.QualaroRegisterRequest
import com.qualaro.robin.kotlin.data.model.response.CountryCodeResponse
import com.qualaro.robin.kotlin.data.network.RegisterApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import app.factory.ServiceFactory
import okhttp3.ResponseBody

interface RegisterRepository {
    // Expects args[0] to be a Context and args[1] the RegisterApi
    companion object : ServiceFactory<RegisterRepository>() {

        @Throws(RuntimeException::class)
        override fun create(vararg args: Any?): RegisterRepository {
            return try {
                require(args[0] is Context) { "args[0] must be a Context" }
                // A null args[1] fails the same way as a wrong type. Any failure is rethrown as a
                // RuntimeException keeping only the message.
                require(args[1] is RegisterApi) { "args[1] must be a RegisterRepository" }
                RegisterRepositoryImpl(args[1] as RegisterApi)
            } catch (e: Exception) {
                throw RuntimeException(e.message.toString())
            }
        }
    }

    fun getStoreCredits(): CoroutineTask<ResponseBody>
    fun tagShopifyUser(): CoroutineTask<ResponseBody>
    fun getCountryCodes(): CoroutineTask<CountryCodeResponse>
    /**
     * Returns a raw ResponseBody, so callers must parse it themselves.
     */
    fun registerQualaro(qualaroRegisterRequestBody: QualaroRegisterRequest): CoroutineTask<ResponseBody>
}


interface IRegisterOnclickListener
