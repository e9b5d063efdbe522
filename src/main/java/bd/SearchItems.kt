/*
 * Row types for one results list: only the product, collection image and description rows hold
 * data, and the other two are marked by their type alone.
 */
package bd

import com.qualaro.model.Product
import item.Post

/** The rows of a search results page. */
class ProductItem : Post {
    var product: Product? = null
}

class CollectionImageItem : Post {
    var collectionImageUrl = ""
}

class CollectionDescriptionItem : Post {
    var collectionDescription = ""
}

class LoadMoreItem : Post

class EmptyStateItem : Post
