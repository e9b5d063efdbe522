/*
 * Declares rewards operations keyed by a customer email: earning and redeeming points, reading the
 * balance and history, and submitting a birthdate. Each returns a CoroutineTask, and the companion
 * factory builds GrowaveRewardsRepositoryImpl from positional arguments.
 */
package app.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.model.response.GrowaveEarnResponse
import com.qualaro.robin.kotlin.data.model.response.GrowaveRewardsResponse
import com.qualaro.robin.kotlin.data.model.response.RedeemPointsResponse
import com.qualaro.robin.kotlin.data.network.GrowaveRewardsApi
import com.qualaro.robin.kotlin.utility.CoroutineTask
import app.factory.ServiceFactory

interface  GrowaveRewardsRepository {

    companion object GrowaveRewardsRepositoryFactory : ServiceFactory<GrowaveRewardsRepository>() {

        /**
         * Needs at least two arguments. A shorter array throws ArrayIndexOutOfBoundsException,
         * which the catch converts to a RuntimeException whose message is that exception's message
         * text.
         */
        override fun create(vararg args: Any?): GrowaveRewardsRepository {
            try {
                val context = args[0] as? Context ?: throw IllegalArgumentException("args[0] must be a Context")
                val api = args[1] as? GrowaveRewardsApi ?: throw IllegalArgumentException("args[1] must be a LoginRepository")
                return GrowaveRewardsRepositoryImpl(api)
            } catch (e: Exception) {
                throw RuntimeException(e.message.toString())
            }
        }
    }

    /**
     * earnPoints and redeemReward share the RedeemPointsResponse result type.
     */
    fun earnPoints(email: String, ruleType: String): CoroutineTask<RedeemPointsResponse>

    /**
     * ruleId comes first here, while earnPoints takes email first.
     */
    fun redeemReward(ruleId: Int, email: String): CoroutineTask<RedeemPointsResponse>

    fun getPoints(email: String): CoroutineTask<GrowaveEarnResponse>

    fun getHistory(email: String): CoroutineTask<GrowaveRewardsResponse>

    /**
     * submitBirthdate returns the same GrowaveRewardsResponse type as getHistory.
     */
    fun submitBirthdate(email: String, birthdate: String): CoroutineTask<GrowaveRewardsResponse>


}
