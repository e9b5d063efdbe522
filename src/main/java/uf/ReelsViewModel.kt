/*
 * Keeps the reels screen's data through configuration changes. Each loaded page is appended to one
 * growing list, and a copy is published through LiveData. The repository is built on the first
 * load, from the shared Retrofit client.
 */
package uf

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.network.ApiClientFactory
import app.repository.ReelsRepository
import com.qualaro.robin.kotlin.data.model.response.ReelsResponse
import com.qualaro.robin.kotlin.data.network.ReelsApiCall

/** The store's reels for the reels screen, loaded a page at a time from [ReelsRepository]. */
class ReelsViewModel : ViewModel() {
    /**
     * Grows with every successful page; nothing in this class removes entries.
     */
    val reels = mutableListOf<ReelsResponse.Reel>()
    /** The reels so far after each page, or null once a load failed. */
    val loaded = MutableLiveData<List<ReelsResponse.Reel>?>()
    /**
     * lazy, so the Retrofit service is created on the first load rather than when the view model
     * is made.
     */
    private val repository by lazy { ReelsRepository.create(ApiClientFactory.retrofit.create(ReelsApiCall::class.java)) }

    fun load(page: Int, cursor: String) {
        // A failure publishes null, while the reels gathered so far stay in the list.
        repository.getReelsVideos(page, cursor).execute({ loaded.value = null }) { response ->
            reels.addAll(response.reels)
            // A copy is published so that observers do not see later additions to reels.
            loaded.value = reels.toList()
        }
    }
}
