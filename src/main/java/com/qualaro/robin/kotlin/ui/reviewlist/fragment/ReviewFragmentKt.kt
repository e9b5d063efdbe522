/*
 * Lists a product's reviews page by page, keeping a page number and a cursor that each successful
 * response advances. The first page is requested as the view is created, and later pages only when
 * fetchNextPage is called again. A successful vote reloads the list from the first page.
 */
package com.qualaro.robin.kotlin.ui.reviewlist.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiClientFactory
import app.payload.VoteAnswerRequest
import app.repository.ProductReviewRepository
import app.viewmodel.ReviewViewModel
import com.qualaro.robin.kotlin.data.model.response.ReviewVideo
import com.qualaro.robin.kotlin.data.network.ProductDetailApi
import com.qualaro.robin.kotlin.ui.reviewlist.adapter.ReviewAdapterNewKt

/** A product's reviews (arguments "productId" and the voting customer's "email"), a page at a time. */
class ReviewFragmentKt : Fragment() {
    companion object {
        /** Opens the review media at position, counting images first, then videos. */
        fun openMediaGallery(context: Context, images: List<String>?, videos: List<ReviewVideo>?, position: Int) {
            // Videos without a src are dropped, which shifts the positions after them. Example:
            // two images and two videos with sources give four entries, so position 2 opens the
            // first video.
            val media = images.orEmpty() + videos.orEmpty().mapNotNull { it.src }
            // A position out of range opens nothing; a valid one starts an ACTION_VIEW intent for
            // its URI.
            media.getOrNull(position)?.let { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        }
    }

    lateinit var adapter: ReviewAdapterNewKt
    lateinit var viewModel: ReviewViewModel
    /**
     * Together with page, this is what the next request sends; a restart puts both back to their
     * first values.
     */
    private var cursor = ""
    private var page = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // requireArguments throws if the fragment was created without arguments.
        val productId = requireArguments().getString("productId").orEmpty()
        viewModel = ReviewViewModel(ProductReviewRepository.create(context, ApiClientFactory.retrofit.create(ProductDetailApi::class.java)))
        adapter = ReviewAdapterNewKt(context, { id, type, _ ->
            viewModel.voteReview(id, VoteAnswerRequest(requireArguments().getString("email").orEmpty(), type), { fetchNextPage(true) }, {})
        }, productId)
        // Requested before the RecyclerView exists; the adapter is already built, so the results
        // show once the list is attached.
        fetchNextPage()
        return RecyclerView(context).apply { layoutManager = LinearLayoutManager(context); adapter = this@ReviewFragmentKt.adapter }
    }

    /** Appends the next page of reviews, or reloads from the first when restart. */
    fun fetchNextPage(restart: Boolean = false) {
        // Clears the list before the request, so the reloaded first page is not appended to the
        // old reviews.
        if (restart) { cursor = ""; page = 1; adapter.reviews.clear() }
        viewModel.fetchReviewPage(requireArguments().getString("productId").orEmpty(), page, cursor, {
            adapter.reviews.addAll(it.reviews)
            // A null cursor in the response is stored as an empty string.
            cursor = it.cursor.orEmpty()
            // Example: after page 1 loads, page becomes 2 and the cursor is the one the server
            // returned.
            page++
            adapter.notifyDataSetChanged()
        }, {})
    }
}
