package app.repository

import com.qualaro.robin.kotlin.data.network.HomeApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import app.factory.ServiceFactory
import okhttp3.ResponseBody

interface HomeRepository {

    // Expects args[0] to be the HomeApi
    companion object : ServiceFactory<HomeRepository>() {

        @Throws(RuntimeException::class)
        override fun create(vararg args: Any?): HomeRepository {
            // A null args[0] fails the same way as a wrong type. Either case, or an empty args
            // array, ends in a RuntimeException holding only the original message.
            return try {
                require(args[0] is HomeApi) { "args[1] must be a HomeRepository" }
                HomeRepositoryImpl(args[0] as HomeApi)
            } catch (e: Exception) {
                throw RuntimeException(e.message.toString())
            }
        }
    }

    fun getStoreDetailsPage(appId: String, pageNo: Int): CoroutineTask<ResponseBody>

    fun getStoreDetailsWithCampaign(appId: String, launchType: String, campaignID:String): CoroutineTask<ResponseBody>

    fun getStoreDetails(appId: String): CoroutineTask<ResponseBody>

    /**
     * Like getStoreDetailsPage, but also routes on launchType and campaignID.
     */
    fun getSplashStoreDetailsPage(appId: String, pageNo: Int, launchType : String, campaignID:String): CoroutineTask<ResponseBody>

    fun getTranslation(appId: String) : CoroutineTask<ResponseBody>

    fun getMultiCurrency(): CoroutineTask<ResponseBody>

}
