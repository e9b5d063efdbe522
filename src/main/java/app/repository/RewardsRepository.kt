/*
 * Declares store-credit lookup and retrieval calls with a factory, and keeps the implementation as
 * a private class in the same file. Each implementation method builds a CoroutineTask with the IO
 * and Main dispatchers. Its produceResult awaits one RewardsApi call made with the caller's app
 * and customer ids.
 */
package app.repository

import android.content.Context
import app.payload.RetrieveStoreCreditRequest
import com.qualaro.robin.kotlin.data.model.response.StoreCreditResponse
import com.qualaro.robin.kotlin.data.network.RewardsApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import app.factory.ServiceFactory
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody

interface RewardsRepository {

    fun getStoreCredits(appId: String, customerId: String): CoroutineTask<StoreCreditResponse>

    /**
     * Unlike getStoreCredits, this also sends a request body and yields the raw ResponseBody
     * rather than a parsed model.
     */
    fun retriveStoreCredit(appId: String, customerId: String, retriveStoreCredits: RetrieveStoreCreditRequest): CoroutineTask<ResponseBody>

    companion object Factory : ServiceFactory<RewardsRepository>(){

        override fun create(vararg args: Any?): RewardsRepository {
            try {
                val context = args[0]
                if (context !is Context) throw IllegalArgumentException("args[0] must be a Context")
                val rewardsApi = args[1]
                // Checks the API type so the private implementation only receives a RewardsApi. A
                // wrong type or too few arguments ends as a RuntimeException.
                if (rewardsApi !is RewardsApi) throw IllegalArgumentException("args[1] must be a RewardsRepository")
                return RewardsRepositoryImpl(context, rewardsApi)
            } catch (e: Exception) {
                throw RuntimeException(e.message.toString())
            }
        }
    }



}

/**
 * Private to this file, so it is built only through Factory.create.
 */
private class RewardsRepositoryImpl(private val context: Context,
                                    private val rewardsApi: RewardsApi) : RewardsRepository {
    override fun getStoreCredits(appId: String, customerId: String): CoroutineTask<StoreCreditResponse> {
        return object : CoroutineTask<StoreCreditResponse>(Dispatchers.IO,Dispatchers.Main){
            override suspend fun produceResult(): StoreCreditResponse {
                return rewardsApi.getStoreCredits(appId, customerId).await()
            }
        }
    }

    override fun retriveStoreCredit(appId: String, customerId: String, retriveStoreCredits: RetrieveStoreCreditRequest): CoroutineTask<ResponseBody> {
        return object : CoroutineTask<ResponseBody>(Dispatchers.IO,Dispatchers.Main){
            override suspend fun produceResult(): ResponseBody {
                // The argument order matches the interface: app id, customer id, then the request
                // body.
                return rewardsApi.retriveStoreCredit(appId,  customerId, retriveStoreCredits).await()
            }
        }
    }
}
