package fd

/** One row of the rewards history screen, built by RewardHistoryMapper from a RewardHistoryItem. */
data class RewardHistoryRow(
    val customerId: String?,
    val credits: String?,
    val createdAt: String?,
    val updatedAt: String?,
    val deletedAt: String?,
    val comment: String?,
    val code: String?,
    val amount: String?,
    val shopifyId: String?,
)
