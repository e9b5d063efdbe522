/*
 * Feeds Android Paging with product-list pages fetched through ProductListRepository and turns
 * each JSON page into ProductPost items. Paging runs forward only: loadInitial asks for page 1,
 * loadAfter for the key it is given, and loadBefore never delivers anything.
 */
package app.datasource

import androidx.paging.PageKeyedDataSource
import api.ProductParser
import app.payload.PostsRequest
import app.repository.ProductListRepository
import com.qualaro.model.AppConstants
import item.Post
import item.ProductPost
import org.json.JSONObject

/**
 * The pages of a product list, numbered from 1, as the backend serves them. [onLoaded] hears of
 * the first page: (isError, isLoading, isEmpty, collection title, collection id).
 */
class PostsDataSource(
    private val repository: ProductListRepository,
    private val request: PostsRequest,
    private val onLoaded: (Boolean, Boolean, Boolean, String, String) -> Unit,
) : PageKeyedDataSource<Int, Post>() {

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, Post>) =
        load(1) { posts, json ->
            callback.onResult(posts, null, if (posts.isEmpty()) null else 2)
            // A missing title or categoryId reaches onLoaded as an empty string.
            onLoaded(false, false, posts.isEmpty(), json.optString("title"), json.optString("categoryId"))
        }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Post>) =
        load(params.key) { posts, _ -> callback.onResult(posts, if (posts.isEmpty()) null else params.key + 1) }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, Post>) {}

    private fun load(page: Int, onPage: (List<Post>, JSONObject) -> Unit) =
        repository.getProductList(AppConstants.APP_ID, page, request).subscribe(
            { onLoaded(true, false, false, AppConstants.EMPTY_STRING, AppConstants.EMPTY_STRING) },
            { body ->
                val json = JSONObject(body.string())
                // parseShopifyProducts has already dropped products without a productId, so a page
                // made only of such entries counts as empty.
                onPage(ProductParser.parseShopifyProducts(json).map { ProductPost(it) }, json)
            })
}
