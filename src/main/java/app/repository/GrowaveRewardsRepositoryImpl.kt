/*
 * Each rewards operation becomes a CoroutineTask built by task with Dispatchers.IO and
 * Dispatchers.Main. The api call itself is made only inside produceResult.
 */
package app.repository

import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.network.GrowaveRewardsApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Deferred

/** Each call is made for the current store (AppConstants.APP_ID) when its task runs. */
internal class GrowaveRewardsRepositoryImpl(private val api: GrowaveRewardsApi) : GrowaveRewardsRepository {
    override fun earnPoints(email: String, ruleType: String) =
        task { api.earnPointsAsync(AppConstants.APP_ID, email, ruleType) }

    /**
     * Arguments are reordered for the api: app id, then email, then rule id.
     */
    override fun redeemReward(ruleId: Int, email: String) =
        task { api.redeemRewardAsync(AppConstants.APP_ID, email, ruleId) }

    override fun getPoints(email: String) = task { api.getPointsAsync(AppConstants.APP_ID, email) }

    override fun getHistory(email: String) = task { api.getHistoryAsync(AppConstants.APP_ID, email) }

    override fun submitBirthdate(email: String, birthdate: String) =
        task { api.submitBirthdateAsync(AppConstants.APP_ID, email, birthdate) }

    /**
     * call is a factory, not a started request: each time produceResult runs, it creates a new
     * Deferred and awaits it.
     */
    private fun <T> task(call: () -> Deferred<T>) = object : CoroutineTask<T>(Dispatchers.IO, Dispatchers.Main) {
        override suspend fun produceResult(): T = call().await()
    }
}
