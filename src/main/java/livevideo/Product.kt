/*
 * Data shapes of a live or replay product, with its variants, images and pickable options. Every
 * field is nullable or defaulted.
 */
package livevideo

/**
 * A product sold in a live or a replay, as the live video backend gives it: its Shopify variants
 * and images, or, for a product without variants, its own price, stock and option fields.
 */
data class Product(
    val id: Long? = null,
    val title: String? = null,
    val handle: String? = null,
    val vendor: String? = null,
    val image: ProductImage? = null,
    val images: List<ProductImage?>? = null,
    val variants: List<ProductVariant?>? = null,
    val optionString: String? = null,
    val optionTitle: String? = null,
    val sku: String? = null,
    val barcode: String? = null,
    val availableQuantity: Int? = null,
    val sellingPrice: String? = null,
    val retailPrice: String? = null
)

/** One variant (size, colour, ...) of a live product; [imageId] names its image among the product's images. */
data class ProductVariant(
    val id: String? = null,
    val title: String? = null,
    val sku: String? = null,
    val barcode: String? = null,
    val price: String? = null,
    val compareAtPrice: String? = null,
    var inventoryQuantity: Int? = null,
    val inventoryManagement: String? = null,
    val inventoryPolicy: String? = null,
    val imageId: String? = null
)

/**
 * The id is a Long, while ProductVariant.imageId is a String, so matching a variant to its image
 * needs a conversion.
 */
data class ProductImage(val id: Long? = null, val src: String? = null)

/** One option a viewer can pick in a live (a variant of the product shown): its stock decides what the option list shows. */
data class ProductOption(
    val name: String? = null,
    val price: String = "0",
    val quantity: Int? = null,
    val inventoryManagement: String? = null,
    val inventoryPolicy: String? = null
)
