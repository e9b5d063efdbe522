/*
 * Shows one page of a reel feed. It reads its index from the arguments and looks up that reel in
 * the activity-scoped ReelsViewModel. It fills the title, price, image and add-to-cart button from
 * the reel's product JSON, then plays the reel's video. onViewCreated must run before onResume or
 * playCurrentVideo can start playback, because both check that viewModel is set and the index is
 * in range. Each resume builds a new ExoPlayer and each pause releases the player bound to the
 * view, so playback follows the page's visible lifetime.
 */
package com.qualaro.robin.kotlin.ui.reels

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.qualaro.model.AppConstants
import com.qualaro.model.Product
import com.qualaro.robin.kotlin.CrashReporter
import com.qualaro.robin.kotlin.customWidget.CustomMaterialButton
import com.qualaro.robin.kotlin.integration.backinstock.VariantsBottomSheetFragment
import com.qualaro.utils.ColorUtils
import com.qualaro.utils.PriceFormatter
import api.ProductParser
import com.qualaro.robin.R
import org.json.JSONObject
import uf.ReelsViewModel
import xa.ReelPageBinding

class ReelPageFragment : Fragment(), ColorUtils.Callback {
    private lateinit var binding: ReelPageBinding
    /**
     * Read from the arguments in onViewCreated; until then it stays -1.
     */
    private var position = -1
    private lateinit var viewModel: ReelsViewModel
    /**
     * Replaced by startPlayback on every call; onPause releases the previous instance through
     * binding.playerView.player.
     */
    private var player: ExoPlayer? = null


    companion object {
        /**
         * Stores the page index under the "position" key, which onViewCreated reads back with
         * requireArguments.
         */
        fun newInstance(position: Int): Fragment {
            val fragment = ReelPageFragment()
            val bundle = Bundle()
            bundle.putInt("position", position)
            fragment.arguments = bundle
            return fragment
        }

        private fun openVariantsSheet(product: Product, buyButton: CustomMaterialButton, activity: FragmentActivity, fragment: ReelPageFragment, view: View) {
            val bottomSheet = VariantsBottomSheetFragment(
                product,
                buyButton.context,
                activity
            )
            // Shown in this fragment's child fragment manager, so the sheet belongs to this page
            // rather than to the activity.
            bottomSheet.show(fragment.childFragmentManager, "Reels")
        }
    }

    private fun startPlayback(videoUrl: String){
        try {
            context?.let {
                // With no connection, no player is built and ColorUtils.showNetworkError receives
                // this fragment as its callback.
                if(ColorUtils.isNetworkAvailable(it)) {
                    player = ExoPlayer.Builder(it).build()
                    val mediaItem = MediaItem.fromUri(videoUrl)
                    player?.apply {
                        setMediaItem(mediaItem)
                        // Starts from the beginning each time; playWhenReady makes the player
                        // start on its own once prepare has made it ready.
                        seekTo(0)
                        playWhenReady = true
                        prepare()
                    }
                    binding.playerView.player = player
                } else {
                    activity?.let {
                        ColorUtils.showNetworkError(it, this, AppConstants.EMPTY_STRING)
                    }
                }
            }
        } catch (e: Exception){
            // A failure while building or preparing the player is reported to CrashReporter and
            // leaves the page without playback.
            CrashReporter.logException(e, true)
            e.printStackTrace()
        }
    }


    override fun playCurrentVideo(flow: String) {
        // Callback from ColorUtils; the same guard as onResume makes it do nothing before
        // onViewCreated has set viewModel.
        if(::viewModel.isInitialized && position < viewModel.reels.size)
        startPlayback(viewModel.reels[position].video_url)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ReelPageBinding.inflate(inflater)
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        try {
            // A released player cannot be reused, which is why onResume builds a fresh one through
            // startPlayback.
            binding.playerView.player?.apply {
                playWhenReady = false
                release()
            }
        } catch (e: Exception){
            CrashReporter.logException(e, true)
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        if(::viewModel.isInitialized && position < viewModel.reels.size)
        startPlayback(viewModel.reels[position].video_url)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        position = requireArguments().getInt("position")
        activity?.let { activity ->
             viewModel = ViewModelProvider(activity)[(ReelsViewModel::class.java)]
            if(position < viewModel.reels.size ) {
                if (viewModel.reels[position].productDetails.isNotEmpty()) {
                    // productDetails holds a JSON object string; JSONObject throws on malformed
                    // text, and nothing here catches it.
                    ProductParser.readProduct(JSONObject(viewModel.reels[position].productDetails)).let { product ->
                        binding.titleText.text = product.name
                        binding.priceText.text = PriceFormatter.format(product.sellingPrice)
                        product.imageUrl?.let { imageUrl ->
                            with(binding.imageView) {
                                Glide.with(context).load(imageUrl).into(this)
                            }
                        }
                        // Reads the fragment's activity again when the product is bound; if the
                        // fragment is detached by then, the button is left unset.
                        this@ReelPageFragment.activity?.let { currentActivity ->
                            with(binding.buyButton) {
                                setBackgroundColor(Color.parseColor(AppConstants.BUY_BUTTON_COLOR))
                                text = getString(R.string.add_to_cart)
                                setOnClickListener {
                                    openVariantsSheet(
                                        product,
                                        this@with,
                                        currentActivity,
                                        this@ReelPageFragment,
                                        it
                                    )
                                }
                            }
                        }
                    }
                } else {
                    binding.noProductView.visibility = View.GONE
                }
            } else {
                binding.noProductView.visibility = View.GONE
            }
        }
    }
}
