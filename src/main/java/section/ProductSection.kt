package section

import com.qualaro.model.Product
import item.Post

/** A titled group of products shown as one row. */
class ProductSection(val productList: List<Product>) : Post
