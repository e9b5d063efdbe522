package app.payload

/** A review to submit; images are the paths of photos uploaded through FileUploadRepository. */
data class ProductReviewBody(
    val appId: String,
    val productId: String,
    val customerName: String,
    val email: String,
    val rating: Int,
    val title: String? = null,
    val content: String? = null,
    val images: List<String> = emptyList(),
)
