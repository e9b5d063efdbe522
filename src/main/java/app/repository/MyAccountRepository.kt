package app.repository

import android.content.Context
import app.factory.ServiceFactory
import com.qualaro.robin.kotlin.data.model.response.QrCodeResponse
import com.qualaro.robin.kotlin.data.network.MyAccountApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import okhttp3.ResponseBody

interface MyAccountRepository {

    // Expects a Context at args[0] and the API client at args[1].
    companion object : ServiceFactory<MyAccountRepository>() {
        /**
         * Returns a MyAccountRepositoryImpl built from both args. A wrong type or a missing entry
         * surfaces as RuntimeException holding just the original message text.
         */
        override fun create(vararg args: Any?): MyAccountRepository {
            return try {
                val context = args[0] as? Context
                    ?: throw IllegalArgumentException("args[0] must be a Context")

                val accountApi = args[1] as? MyAccountApi
                    ?: throw IllegalArgumentException("args[1] must be a MyAccountRepository")

                MyAccountRepositoryImpl(context, accountApi)
            } catch (e : Exception) {
                throw RuntimeException(e.message.toString())
            }
        }
    }

    fun getQrCode() : CoroutineTask<QrCodeResponse>

    fun getOrders() : CoroutineTask<ResponseBody>

}
