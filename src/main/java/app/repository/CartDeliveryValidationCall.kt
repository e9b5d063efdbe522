/*
 * A CoroutineTask that asks the server whether a chosen checkout slot is still valid.
 * produceResult picks the delivery or the pickup validation call from serviceOption and awaits the
 * Deferred response body. Both dispatchers are handed unchanged to CoroutineTask.
 * CartRepositoryImpl.validateCustomDelivery builds this task with itself as cartRepository, so the
 * requests go through that repository's cartApi.
 */
package app.repository

import app.payload.CustomDeliveryCheckoutData
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.utility.CoroutineTask
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.MainCoroutineDispatcher
import okhttp3.ResponseBody

class CartDeliveryValidationCall( private val customDeliveryCheckoutData: CustomDeliveryCheckoutData, private val cartRepository : CartRepositoryImpl, backgroundContext: CoroutineDispatcher, foregroundContext: MainCoroutineDispatcher): CoroutineTask<ResponseBody>(backgroundContext, foregroundContext) {


    // Delivery slots and pickup slots are validated through different endpoints
    override suspend fun produceResult(): ResponseBody {
        // Only the exact lowercase string "delivery" selects the delivery endpoint. Any other
        // value, including a different casing or an empty string, is sent to pickup validation.
        if(customDeliveryCheckoutData.serviceOption == "delivery"){
            return  cartRepository.cartApi.validateDeliverySlotsAsync(
                AppConstants.APP_ID,customDeliveryCheckoutData.serviceOption,
                customDeliveryCheckoutData.date
            ).await()
        } else {
            // Pickup validation also sends pickuptime, which the delivery call leaves out.
            return  cartRepository.cartApi.validatePickupSlotsAsync(
                AppConstants.APP_ID,customDeliveryCheckoutData.serviceOption,
                customDeliveryCheckoutData.date,customDeliveryCheckoutData.pickuptime
            ).await()
        }
    }
}
