package app.viewmodel

import com.google.gson.Gson
import com.qualaro.model.Order
import com.qualaro.robin.kotlin.data.model.response.GraphQlResponse
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

@Suppress("LocalVariableName", "PrivatePropertyName")
class OrdersFetcher(
    private val client: OkHttpClient,
    private val request: Request,
    private val onError: (String, JSONObject) -> Unit,
    private val log: JSONObject,
    private val onSuccess: (List<Order>) -> Unit,
) {
    /**
     * Blocking call. Network and parse failures go to onError with the shared log, and so do an
     * empty body (Gson gives null for it) and an error status without GraphQL errors.
     */
    suspend fun fetch() {
        try {
            val response = client.newCall(request).execute()
            val raw = response.body?.string()

            var data: GraphQlResponse?
            try {
                data = Gson().fromJson(raw, GraphQlResponse::class.java)
            } catch (e: Exception) {
                onError.invoke(e.message.toString(), log)
                return
            }

            data?.let {
                // Any errors field or an error status counts as failure, and only the first error's
                // message is passed on.
                if (it.errors == null && response.isSuccessful) {
                    val ordersList = mutableListOf<Order>()
                    it.data?.customer?.orders?.nodes?.forEach { node ->
                        val order = Order().apply {
                            // A null node still yields a default Order, so the list has one entry
                            // per node.
                            if (node != null) {
                                orderID = node.id
                                orderNumber = node.name
                                // Keeps the text before the first 'T', which is the date part of
                                // an ISO 8601 timestamp. A value without 'T' is kept whole.
                                orderDate = node.createdAt?.substringBefore('T')
                                orderStatus = node.financialStatus
                                orderStatusUrl = node.statusPageUrl
                                orderIdTranslateKey = node.id
                                // A missing price becomes 0.
                                totalPrice = node.totalPrice?.amount ?: 0F
                            }
                        }
                        ordersList.add(order)
                    }
                    onSuccess(ordersList)
                } else {
                    onError.invoke(it.errors?.firstOrNull()?.message ?: "something went wrong", log)
                }
            } ?: onError.invoke("something went wrong", log)
        } catch (e: Exception) {
            onError.invoke(e.message.toString(), log)
        }
    }
}
