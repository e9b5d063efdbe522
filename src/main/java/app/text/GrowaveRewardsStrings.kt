/*
 * Holds the translation-lookup keys for the rewards page, covering balance, earning, redeeming,
 * and copying reward codes.
 */
package app.text

/** Growave rewards page strings. */
object GrowaveRewardsStrings {
    val rewardsButtonKey = "growave_rewards_page_button_get_rewards"
    val earnPointsButtonKey = "growave_rewards_page_button_earn_points"
    val yourBalanceLabelKey = "growave_rewards_page_label_your_balance"
    val pointsLabelKey = "growave_rewards_page_label_points"
    /**
     * These two keys are private and cannot be read from outside the object.
     */
    private val earnPointsTitleKey = "growave_rewards_earnpoints_page_title"
    private val earnPointsDescriptionKey = "growave_rewards_earpoints_page_description"
    val earnMoreLabelKey = "growave_rewards_page_label_earn_more"
    val earnButtonKey = "growave_rewards_page_button_earn"
    val copyButtonKey = "growave_rewards_page_button_copy"
    val redeemForLabelKey = "growave_rewards_page_label_redeem_for"
    val redeemButtonKey = "growave_rewards_page_button_redeem"
    /**
     * Separate keys cover percentage, currency-amount, and free-shipping rewards, so each reward
     * type gets its own wording.
     */
    val rewardPercentageLabelKey = "growave_rewards_page_label_get_reward_percentage"
    val rewardCurrencyLabelKey = "growave_rewards_page_label_get_reward_currency"
    val freeShippingLabelKey = "growave_rewards_page_label_get_free_shipping"
    /**
     * Shown in place of the copy button label after a code has been copied.
     */
    val copiedButtonKey = "growave_rewards_page_button_copied"
    /**
     * The alert text used when a reward is redeemed.
     */
    val redeemRewardAlertKey = "growave_rewards_page_alert_msg_redeem_reward"
}
