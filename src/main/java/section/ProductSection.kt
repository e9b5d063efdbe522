package section

import com.qualaro.model.Product
import item.Post

/** A titled group of products shown as one row, in the order [sort] names. */
class ProductSection(val title: String, val productList: List<Product>, val sort: String) : Post
