/*
 * Declares the reorder operations and a companion factory that builds ReOrderRepositoryImpl from
 * an untyped argument list.
 */
package app.repository

import android.content.Context
import app.factory.ServiceFactory
import com.qualaro.robin.kotlin.data.network.ReOrderApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import okhttp3.ResponseBody
import org.json.JSONObject

interface ReOrderRepository {

    // Expects a Context at args[0] and the API client at args[1].
    companion object : ServiceFactory<ReOrderRepository>() {
        override fun create(vararg args: Any?): ReOrderRepository {
            return try {
                val context = args[0] as? Context
                    ?: throw IllegalArgumentException("args[0] must be a Context")

                val reOrderApi = args[1] as? ReOrderApi
                    ?: throw IllegalArgumentException("args[1] must be a ReorderRepository")

                // A Context is still required at args[0] and checked, but only the API client is
                // handed to the implementation.
                ReOrderRepositoryImpl(reOrderApi)
            } catch (e : Exception) {
                throw RuntimeException(e.message.toString())
            }
        }
    }

    fun getReOrderList(orderId : String) : CoroutineTask<ResponseBody>

    /**
     * The given JSONObject is sent as an application/json body to the given url, not to a fixed
     * endpoint.
     */
    fun getAvailableProduct(url : String, order : JSONObject) : CoroutineTask<ResponseBody>
}
