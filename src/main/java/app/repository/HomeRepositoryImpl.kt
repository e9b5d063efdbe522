/*
 * Builds each HomeRepository request as a CoroutineTask whose produceResult awaits one HomeApi
 * call and returns the raw ResponseBody unparsed. Each store-details method first checks
 * AuthHeader.isDebugToolsEnabled(). When it is on, the method takes a dev endpoint. Otherwise it
 * takes a regular endpoint that also sends AppConstants.QUALARO_VERSION. The selected language,
 * AppUtils.environment and AppUtils.marketCountry are read inside produceResult, so they take
 * their values when the task runs, not when it is created. Translation and multi-currency requests
 * skip the debug check entirely.
 */
package app.repository

import auth.AuthHeader
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.network.HomeApi
import com.qualaro.robin.kotlin.utility.AppUtils
import com.qualaro.robin.kotlin.utility.CoroutineTask
import com.qualaro.robin.kotlin.utility.NavigationType
import com.qualaro.utils.TranslationUtils
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody

/**
 * Holds only the HomeApi handed over by HomeRepository's factory and keeps no other state of its
 * own.
 */
class HomeRepositoryImpl (
    private val homeApi: HomeApi,
): HomeRepository {


    /**
     * With debug tools on, every store-details call goes to the dev endpoints, which take no
     * QUALARO_VERSION and an extra true flag.
     */
    override fun getStoreDetailsPage(appId: String, pageNo: Int): CoroutineTask<ResponseBody> {
        return object : CoroutineTask<ResponseBody>(Dispatchers.Default, Dispatchers.Main) {
            @Throws(Exception::class)
            override suspend fun produceResult(): ResponseBody {
                // The two endpoints take pageNo at different argument positions (after the
                // language in both, but the dev one follows it with true), so keep each argument
                // list in its own order.
                return if (AuthHeader.isDebugToolsEnabled()) homeApi.getDevStoreDetailsPagination(appId, TranslationUtils.getSelectedLanguage(), pageNo, true, AppUtils.environment, AppUtils.marketCountry).await() else homeApi.getStoreDetailsPagination(appId, AppConstants.QUALARO_VERSION, TranslationUtils.getSelectedLanguage(), pageNo, AppUtils.environment, AppUtils.marketCountry).await()
            }
        }
    }

    /**
     * Picks one of three endpoints in order: the dev endpoint when debug tools are on, then the
     * campaign endpoint, then the plain V2 endpoint, which still sends launchType.
     */
    override fun getStoreDetailsWithCampaign(appId: String, launchType: String, campaignID : String): CoroutineTask<ResponseBody> {
        return object : CoroutineTask<ResponseBody>(Dispatchers.Default, Dispatchers.Main) {
            @Throws(Exception::class)
            override suspend fun produceResult(): ResponseBody {
                if (AuthHeader.isDebugToolsEnabled()) {
                    // The dev V2 call sends neither launchType nor campaignID, so debug mode never
                    // reaches campaign-specific details.
                    return homeApi.getV2DevStoreDetailsAsync(
                        appId,
                        TranslationUtils.getSelectedLanguage(),
                        true,
                        AppUtils.environment,
                        AppUtils.marketCountry
                    ).await()

                } else {
                    // Push launches that carry a campaign fetch the campaign-specific store details
                    if (campaignID.isNotEmpty() && launchType == NavigationType.PUSH.toString())
                        // Example: an empty campaignID with a push launch, or a non-empty
                        // campaignID with any other launch type, fails this test and falls through
                        // to getV2StoreDetailsAsync below.
                        return homeApi.getV2StoreDetailsWithCampaignId(appId,
                            AppConstants.QUALARO_VERSION,
                            launchType,
                            campaignID,
                            TranslationUtils.getSelectedLanguage(),
                            AppUtils.environment,
                            AppUtils.marketCountry
                        ).await()
                    else return homeApi.getV2StoreDetailsAsync(
                        appId,
                        AppConstants.QUALARO_VERSION,
                        launchType,
                        TranslationUtils.getSelectedLanguage(),
                        AppUtils.environment,
                        AppUtils.marketCountry
                    ).await()
                }
            }
        }
    }


    /**
     * Unpaged counterpart of getStoreDetailsPage with the same debug split; the dev call again
     * takes a true flag in place of the version.
     */
    override fun getStoreDetails(appId: String): CoroutineTask<ResponseBody> {
        return object : CoroutineTask<ResponseBody>(Dispatchers.Default, Dispatchers.Main) {
            @Throws(Exception::class)
            override suspend fun produceResult(): ResponseBody {
                return if (AuthHeader.isDebugToolsEnabled()) {
                    homeApi.getDevStoreDetailsAsync(
                        appId,
                        TranslationUtils.getSelectedLanguage(),
                        true,
                        AppUtils.environment,
                        AppUtils.marketCountry
                    ).await()

                } else {
                    homeApi.getStoreDetailsAsync(appId,
                        AppConstants.QUALARO_VERSION,
                        TranslationUtils.getSelectedLanguage(),
                        AppUtils.environment,
                        AppUtils.marketCountry
                    ).await()

                }
            }
        }
    }

    /**
     * Combines paging with the push-campaign rule. In debug mode it reuses the dev pagination call
     * from getStoreDetailsPage, so launchType and campaignID are dropped there.
     */
    override fun getSplashStoreDetailsPage(appId: String, pageNo: Int, launchType : String, campaignID : String): CoroutineTask<ResponseBody> {
        return object : CoroutineTask<ResponseBody>(Dispatchers.Default, Dispatchers.Main) {
            @Throws(Exception::class)
            override suspend fun produceResult(): ResponseBody {
                return if (AuthHeader.isDebugToolsEnabled()) {
                    homeApi.getDevStoreDetailsPagination(
                        appId,
                        TranslationUtils.getSelectedLanguage(),
                        pageNo,
                        true,
                        AppUtils.environment,
                        AppUtils.marketCountry
                    ).await()
                } else {
                    // Same rule as in getStoreDetailsWithCampaign: both a non-empty campaignID and
                    // the string form of NavigationType.PUSH are needed. The campaign endpoint
                    // takes launchType and campaignID before pageNo.
                    if (campaignID.isNotEmpty() && launchType == NavigationType.PUSH.toString())
                        homeApi.getSplashStoreDetailsPageWithCampaingId(appId,
                            AppConstants.QUALARO_VERSION,
                            TranslationUtils.getSelectedLanguage(),
                            launchType,
                            campaignID,
                            pageNo,
                            AppUtils.environment,
                            AppUtils.marketCountry
                        ).await()
                    else  homeApi.getSplashStoreDetailsPagination(appId,
                        AppConstants.QUALARO_VERSION,
                        TranslationUtils.getSelectedLanguage(),
                        launchType,
                        pageNo,
                        AppUtils.environment,
                        AppUtils.marketCountry
                    ).await()
                }
            }
        }
    }

    override fun getTranslation(appId: String) : CoroutineTask<ResponseBody> {
        return object : CoroutineTask<ResponseBody>(Dispatchers.Default, Dispatchers.Main) {
            @Throws(Exception::class)
            override suspend fun produceResult(): ResponseBody {
                // Sends only the app id and the selected language, with no version, environment or
                // market values.
                return homeApi.getTranslationAsync(appId, TranslationUtils.getSelectedLanguage()).await()
            }
        }
    }

    override fun getMultiCurrency(): CoroutineTask<ResponseBody> {
        return object : CoroutineTask<ResponseBody>(Dispatchers.Default, Dispatchers.Main) {
            @Throws(Exception::class)
            override suspend fun produceResult(): ResponseBody {
                // Sends no arguments at all, so the result does not depend on language,
                // environment or market.
                return homeApi.getMultiCurrency().await()
            }
        }
    }

}
