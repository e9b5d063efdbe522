/*
 * Builds the alert's text from the activity's string resources and gives the view model's
 * displayAlert a CartRedirectAction as the button's action. That action was created with the
 * source string, so the same alert either continues to the order summary or closes the screen.
 */
package app.viewmodel

import android.app.Activity
import com.qualaro.model.Address
import com.qualaro.robin.R

/**
 * Shows the address-updated alert. What its action does depends on where the edit started.
 */
class AddressUpdateDialog(
    private val viewModel: NewCustomerAccountViewModel,
    private val activity: Activity,
    private val source: String,
    private val address: Address
) {
    suspend fun show() {
        // Both strings come from the activity's resources, so the activity must still be alive
        // when show runs.
        val title = activity.resources.getString(R.string.title_message_text)
        val body = activity.resources.getString(R.string.address_update_success_message)

        // Call the dialog with the provided parameters
        viewModel.displayAlert(
            mContext = activity,
            titleMessage = title,
            bodyMessage = body,
            cartRedirectAction = CartRedirectAction(source, viewModel, activity, address)
        )
    }

    /**
     * Passed as the alert's action. From "cart" it goes on to the order summary with the updated
     * address; from anywhere else it closes the activity.
     */
    class CartRedirectAction(
        private val source: String,
        private val viewModel: NewCustomerAccountViewModel,
        private val activity: Activity,
        private val address: Address
    ) : () -> Unit {
        override fun invoke() {
            // Only the exact, case-sensitive "cart" continues to checkout.
            if (source == "cart") {
                // The updated address and the source are passed on unchanged.
                viewModel.startOrderSummary(activity, address, source)
            } else {
                activity.finish()
            }
        }
    }
}
