/*
 * Builds paged lists of posts for the UI and passes the results of one-off repository calls to
 * caller callbacks. loadPosts connects a PostsDataSource factory to a LivePagedListBuilder with a
 * fixed paging config. getPosts returns the resulting LiveData, so loadPosts must run first. The
 * other methods subscribe to repository requests and hand either the error or the result to the
 * supplied lambdas.
 */
package app.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.qualaro.robin.R
import app.datasource.PostsDataSource
import item.Post
import app.payload.PostsRequest
import app.repository.ProductListRepository
import com.qualaro.model.AppConstants
import com.qualaro.utils.ColorUtils
import okhttp3.ResponseBody
import org.json.JSONObject

class PostsViewModel(private val repository: ProductListRepository) : ViewModel() {

    private lateinit var postsLiveData: LiveData<PagedList<Post>>
    private var loadingState = MutableLiveData<Boolean>()
    private var lastQuery = AppConstants.EMPTY_STRING

    private fun createPagedListBuilder(
        request: PostsRequest, config: PagedList.Config,
        onProgressBarConfig: ((Boolean, Boolean, Boolean, String, String) -> Unit)?,
    ): LivePagedListBuilder<Int, Post> {
        // Each create() call builds a new PostsDataSource with the same request, so a source that
        // paging invalidates is replaced by one that loads the same query.
        val factory = object : DataSource.Factory<Int, Post>() {
            override fun create(): DataSource<Int, Post> {
                return PostsDataSource(repository, request) { isHomePage,
                                                              isGrid,
                                                              isShowProductName,
                                                              title,
                                                              categoryId->
                    onProgressBarConfig?.invoke(isHomePage,
                        isGrid,
                        isShowProductName,
                        title,
                        categoryId)
                }
            }
        }

        return LivePagedListBuilder(factory, config)
    }

    fun loadPosts(
        request: PostsRequest,
        onProgressBarConfig: (Boolean, Boolean, Boolean, String, String) -> Unit,
    ) {

        // Pages hold 10 posts, and the next page is requested once scrolling comes within 2 items
        // of the loaded end. With placeholders off, the list grows only as pages arrive. Each call
        // replaces postsLiveData, so observers of an earlier getPosts result keep the old list.
        postsLiveData = createPagedListBuilder(request,
            PagedList.Config.Builder().setPageSize(10).setPrefetchDistance(2)
                .setEnablePlaceholders(false).build(),
            onProgressBarConfig)
            .build()
    }

    /**
     * Throws UninitializedPropertyAccessException if called before loadPosts, because the field is
     * lateinit.
     */
    fun getPosts(): LiveData<PagedList<Post>> {
        return postsLiveData
    }

    fun fetchCollectionUrl(
        collectionId: String,
        onSuccess: (String) -> Unit, onErrorReturn: (Throwable) -> Unit,
    ) {
        repository.getCollectionProducts(collectionId).subscribe({ onErrorReturn(it) }, {
            // ResponseBody.string() consumes the body; optString then yields the "url" field, or
            // the empty constant when the key is missing.
            val json = JSONObject(it.string())
            val url = json.optString("url", AppConstants.EMPTY_STRING)
            onSuccess(url)
        })

    }

    fun fetchProductResponse(
        productId: String,
        onSuccess: (ResponseBody) -> Unit, onErrorReturn: (Throwable) -> Unit,
    ) {
        repository.getProductDetails(productId).subscribe({ onErrorReturn(it) }, { onSuccess(it) })
    }

    fun sendKeywordEmail(context: Context, keyword: String, email: String) {
        // The first lambda shows the fixed string resource; the second shows the message carried
        // by its argument.
        repository.subscribeToKeyword(keyword, email).subscribe({
            ColorUtils.showMessage(context, context.getString(R.string.error_while_fetching_json))
        }, {
            ColorUtils.showMessage(context, it.message)
        })
    }
}
