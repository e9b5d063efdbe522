/*
 * Rows of a product list. Delegates tell them apart by type and, for RowPost, by Kind.
 */
package item

import com.qualaro.model.Product

/** A row of a product list. */
interface Post

/** A product's cell of the grid. */
data class ProductPost(val product: Product) : Post

/** A full-width row of a product list: a banner, the loader, a header or the footer. */
class RowPost(val kind: Kind, val text: String = "") : Post {
    /**
     * Each row delegate accepts exactly one Kind. text defaults to "", for example for the loader.
     */
    enum class Kind { BANNER, LOADER, HEADER, FOOTER }
}
