package app.repository

import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.network.ReOrderApi
import com.qualaro.robin.kotlin.utility.AppUtils
import com.qualaro.robin.kotlin.utility.CoroutineTask
import kotlinx.coroutines.Dispatchers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject

internal class ReOrderRepositoryImpl(private val reOrderApi : ReOrderApi) : ReOrderRepository {

    override fun getReOrderList(orderId : String) =
        object : CoroutineTask<ResponseBody>(Dispatchers.IO, Dispatchers.Main) {
            override suspend fun produceResult(): ResponseBody {
                // The markets parameter is null whenever Shopify Markets is off, and the flag is
                // read when the task runs.
                return reOrderApi.getReOrderListAsync(
                    AppConstants.APP_ID,
                    orderId,
                    if (AppConfig.shopifyMarketsEnabled) AppUtils.getMarketCountry() else null
                ).await()
            }
        }

    override fun getAvailableProduct(url : String, order : JSONObject) =
        object : CoroutineTask<ResponseBody>(Dispatchers.IO, Dispatchers.Main) {
            override suspend fun produceResult(): ResponseBody {
                // order is serialized when the task runs, so edits made after the task is
                // created but before it runs are sent. With no charset in the media type, OkHttp
                // encodes the string as UTF-8.
                val type = "application/json".toMediaTypeOrNull()
                val json = order.toString()
                val body = RequestBody.create(type, json)
                // url comes from the caller unchanged; no app id is added to this request.
                return reOrderApi.getAvailableProductAsync(
                    url,
                    body
                ).await()
            }
        }

}
