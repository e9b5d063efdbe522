/*
 * Loads replay collections and replay videos from the repository and hands them to caller
 * callbacks. It also computes where a view should sit over an ExoPlayer time bar's thumb. Both
 * fetch methods check the network first. They also catch exceptions thrown while the request is
 * being set up and send them to the same error callback. The selectedVideo LiveData is exposed to
 * observers and is not written here.
 */
package app.viewmodel

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import replay.ReplayCollectionResponse
import replay.ReplayLiveVideo
import app.repository.ReplayLiveVideoRepository
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.utility.AppUtils

class ReplayViewModel(private val repository: ReplayLiveVideoRepository) : ViewModel() {

    val selectedVideo = MutableLiveData<String>()

    fun fetchReplayCollection(
        category: String,
        startTime: String,
        videoId: String,
        onReplayCollectionSuccess: (ReplayCollectionResponse) -> Unit,
        errorBlock: (Throwable?) -> Unit
    ) {
        try {
            if (MyApplicationKt.isNetworkAvailable()) {
                repository.getReplayCollection(category, startTime, videoId)
                    .execute({ errorBlock(it) }, { onReplayCollectionSuccess(it) })
            } else {
                errorBlock(Throwable("NO INTERNET CONNECTION"))
            }
        } catch (e: Exception) {
            errorBlock(e)
            e.printStackTrace()
        }
    }

    fun fetchReplayLiveVideo(
        videoId: String,
        onReplayLiveVideoSuccess: (ReplayLiveVideo) -> Unit,
        errorBlock: (Throwable?) -> Unit
    ) {
        try {
            if (MyApplicationKt.isNetworkAvailable()) {
                repository.getReplayLiveVideo(videoId)
                    .execute({ errorBlock(it) }, { response ->
                        if (response.reservationEnable) {
                            response.campaignId = response.campaignId.replace(
                                "blynk_mobile_rewynd_video",
                                "blynk_mobile_reservation_rewynd_video")
                        }
                        // Each variant's stock is adjusted before delivery. A variant with no
                        // inventoryManagement always gets MAX_CART_QUANTITY. A variant tracked by
                        // "shopify" with the "continue" policy gets it only when stock is zero or
                        // less. For example, shopify, continue, quantity 0 becomes
                        // MAX_CART_QUANTITY, while quantity 3 stays 3.
                        response.products?.forEach {
                            it!!.variants!!.forEach {
                                it!!.run {
                                    inventoryManagement?.let {
                                        if (it == "shopify" && inventoryPolicy == "continue")
                                            if (inventoryQuantity!! <= 0)
                                                inventoryQuantity = AppConstants.MAX_CART_QUANTITY
                                    } ?: run {
                                        inventoryQuantity = AppConstants.MAX_CART_QUANTITY
                                    }
                                }
                            }
                        }
                        onReplayLiveVideoSuccess(response)
                    })
            } else {
                errorBlock(Throwable("NO INTERNET CONNECTION"))
            }
        } catch (e: Exception) {
            errorBlock(e)
            e.printStackTrace()
        }

    }

    /**
     * Returns the left x for a view centred over the thumb at progress/max, and returns 0 when max
     * is 0 so the ratio never divides by zero. For example, with timeBar 100..500, thumbHalf 16,
     * progress 50 of 100 and view width 40, the track start is 116 and its length is 368. The
     * thumb then sits at 300, so scrubberLeft is 280.
     */
    fun computeThumbPosition(view: View, timeBar: DefaultTimeBar, progress: Int, max: Int): Int {
        if (max == 0) return 0
        val parent =
            (view.parent as ViewGroup)
        val layoutParams =
            view.layoutParams as ViewGroup.MarginLayoutParams
        var left = view.left
        val scrubberOffsetRight =
            parent.width - parent.paddingRight - layoutParams.rightMargin
        // Half of the 16dp thumb keeps the position inside the time bar's track
        val thumbHalf = AppUtils.helpers.dpToPx(16) / 2
        val scrubberOffsetLeft = timeBar.left.toFloat() + thumbHalf
        val scrubberLeft = scrubberOffsetLeft + (timeBar.right.toFloat() - thumbHalf - scrubberOffsetLeft) *
                (progress.toFloat() / max) - view.width / 2.0f
        val scrubberRight = scrubberLeft + view.width

        // The centred position is used when it lies between the view's current left and the
        // parent's inner right limit. If it runs past that limit, the view is pinned so its right
        // side touches the limit. If it lies left of the current left, left is unchanged.
        if (scrubberLeft >= left && scrubberRight <= scrubberOffsetRight) {
            // Scrubber is moved to the desired X position
            left = scrubberLeft.toInt()
        } else if (!(scrubberLeft < left)) {
            // Scrubber's right side would overlap the container's right edge
            left = scrubberOffsetRight - view.width
        }
        return left
    }
}
