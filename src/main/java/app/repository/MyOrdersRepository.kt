/*
 * The interface's only implementation is private to this file, so callers get one through the
 * Factory companion by passing a Context and a MyOrdersApi. Each method returns a CoroutineTask
 * built with Dispatchers.IO and Dispatchers.Main, whose produceResult calls the api and awaits its
 * Deferred.
 */
package app.repository

import android.content.Context
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.network.MyOrdersApi
import com.qualaro.robin.kotlin.utility.AppUtils
import com.qualaro.robin.kotlin.utility.CoroutineTask
import app.factory.ServiceFactory
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody

interface MyOrdersRepository {

    fun getReorderList(orderId: String): CoroutineTask<ResponseBody>

    fun getOrders(appId: String, customerId: String): CoroutineTask<ResponseBody>

    companion object Factory : ServiceFactory<MyOrdersRepository>() {

        // args[0] must be a Context and args[1] a MyOrdersApi, in that order; extra arguments are
        // ignored.
        override fun create(vararg args: Any?): MyOrdersRepository {
            // Any failure in here, including too few arguments, is rethrown as a RuntimeException.
            try {
                val context = args[0]
                if (context !is Context) throw IllegalArgumentException("args[0] must be a Context")
                val myOrdersApi = args[1]
                if (myOrdersApi !is MyOrdersApi) throw IllegalArgumentException("args[1] must be a MyOrdersRepository")
                return MyOrdersRepositoryImpl(context, myOrdersApi)
            } catch (e: Exception) {
                // Only the message text is carried over: a null message becomes the string "null",
                // and the original exception is not attached as cause.
                throw RuntimeException(e.message.toString())
            }
        }
    }
}

/**
 * Both calls send the Shopify market parameter only when AppConfig.shopifyMarketsEnabled is set;
 * otherwise null is sent in its place.
 */
private class MyOrdersRepositoryImpl(private val context: Context, private val myOrdersApi: MyOrdersApi) : MyOrdersRepository{
    /**
     * orderId is captured by the task and sent with AppConstants.APP_ID.
     */
    override fun getReorderList(orderId: String): CoroutineTask<ResponseBody> {
        return object : CoroutineTask<ResponseBody>(Dispatchers.IO,Dispatchers.Main){
            override suspend fun produceResult(): ResponseBody {
                // The flag and the market parameter are read each time produceResult runs, not
                // when the task is built, so a change made in between takes effect.
                return myOrdersApi.getReOrderListAsync(
                    AppConstants.APP_ID,
                    orderId,
                    if (AppConfig.shopifyMarketsEnabled) AppUtils.helpers.getMarketCountry() else null
                ).await()
            }
        }
    }

    /**
     * Unlike getReorderList, which always uses AppConstants.APP_ID, this method takes the app id
     * from the caller.
     */
    override fun getOrders(appId: String, customerId: String): CoroutineTask<ResponseBody> {
        return object : CoroutineTask<ResponseBody>(Dispatchers.IO,Dispatchers.Main){
            override suspend fun produceResult(): ResponseBody {
                return myOrdersApi.getOrdersAsync(appId, customerId,
                    if (AppConfig.shopifyMarketsEnabled) AppUtils.helpers.getMarketCountry() else null).await()
            }
        }
    }
}
