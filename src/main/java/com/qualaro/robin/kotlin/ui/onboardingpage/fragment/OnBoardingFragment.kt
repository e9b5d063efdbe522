/*
 * Builds the onboarding screen: a slide-up list of supported languages from AppConfig, a logo, and
 * an optional HTML promotion block in a WebView. onCreateView must run first because it inflates
 * the lateinit binding and attaches the language adapter. After it, onViewCreated calls
 * loadPageContent, which reads keys from the AppConfig.onBoardPage JSON object to fill the logo
 * and the promotion. applyLogoMargin runs only when the promotion is shown. LogoTarget receives
 * the drawable when the logo is loaded through Glide.
 */
package com.qualaro.robin.kotlin.ui.onboardingpage.fragment

import app.onboarding.OnboardingLanguageAdapter
import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.WebChromeClient
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.imageview.ShapeableImageView
import com.qualaro.model.AppConfig
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.utility.AppUtils
import com.qualaro.utils.ColorUtils
import databinding.OnboardingBinding
import language.SupportedLanguage
import java.nio.charset.Charset

class OnBoardingFragment : Fragment() {

    /**
     * Assigned in onCreateView; any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: OnboardingBinding
    private var supportedLanguages: List<SupportedLanguage>? = null
    private var adapter: RecyclerView.Adapter<OnboardingLanguageAdapter.LanguageViewHolder>? = null
    /**
     * Chooses between Glide with LogoTarget and AppUtils.loadImage for the logo in
     * loadPageContent; it starts false.
     */
    private var useRemoteLogo = false
    /**
     * Holds the promotion HTML with backslashes removed; it stays empty when the config has no
     * promotion text key.
     */
    private var promotionText = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = OnboardingBinding.inflate(inflater, container, false)

        // Null when onboardingConfig is absent; the adapter receives the value without a check.
        supportedLanguages =
            AppConfig.onboardingPageModel.onboardingConfig?.supportedLanguages
        adapter = OnboardingLanguageAdapter(supportedLanguages, requireContext())

        binding.languageRecyclerView.layoutManager = LinearLayoutManager(activity)
        binding.languageRecyclerView.adapter = adapter
        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(activity, 2)
        val animation: Animation =
            AnimationUtils.loadAnimation(context, R.anim.slide_up)
        binding.languageRecyclerView.startAnimation(animation)
        // This manager is assigned last, so the list is laid out as a two-column grid.
        binding.languageRecyclerView.layoutManager = mLayoutManager

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadPageContent()
    }


    /**
     * The promotion WebView below turns on JavaScript, which is what this lint suppression covers.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun loadPageContent() {
        // Any JSON or view error is caught and printed, and the parts already set up stay as they
        // are.
        try {
            if (useRemoteLogo) {
                if (binding.imgOnBoardingLogo != null) {
                    Glide.with(this)
                        .load(AppConfig.onBoardPage.optString("logo"))
                        .into(LogoTarget(binding.imgOnBoardingLogo))
                }
            } else {

                // Unlike the remote branch, this one checks that the logo key exists before
                // loading.
                if (AppConfig.onBoardPage.has("logo") && binding.imgOnBoardingLogo != null)
                    AppUtils.loadImage(
                        binding.imgOnBoardingLogo,
                        AppConfig.onBoardPage.optString("logo"),
                        requireContext()
                    )
            }

            if (AppConfig.onBoardPage.has("language_page_promotion_text")) {
                promotionText = AppConfig.onBoardPage.getString("language_page_promotion_text")
                // Removes every backslash, so an escaped attribute such as class=\"x\" becomes
                // class="x" before it reaches the WebView.
                promotionText =
                    promotionText.replace("\\", "")
            }

            // Visibility changes only when both keys exist; otherwise the WebView keeps the
            // visibility from its layout.
            if (AppConfig.onBoardPage.has("language_page_promotion_text")
                && AppConfig.onBoardPage.has("language_page_show_promotion_text")
            ) {
                if (AppConfig.onBoardPage.getBoolean("language_page_show_promotion_text")
                ) {
                    // The logo's bottom margin is adjusted only when the promotion is actually
                    // shown.
                    applyLogoMargin()
                    binding.promotionWebView.visibility = View.VISIBLE
                    val promotionTextToShow = promotionText
                    // The HTML is passed base64-encoded so that special characters survive loadData
                    val encodedHtml = Base64.encodeToString(
                        promotionTextToShow.toByteArray(Charset.forName("UTF-8")),
                        Base64.DEFAULT
                    )

                    binding.promotionWebView.webChromeClient = WebChromeClient()
                    binding.promotionWebView.settings.javaScriptEnabled = true
                    // Passing "base64" as the encoding makes the WebView decode the string back
                    // into the UTF-8 HTML.
                    binding.promotionWebView.loadData(encodedHtml, "text/html; charset=utf-8", "base64")

                } else
                    binding.promotionWebView.visibility = View.GONE
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun applyLogoMargin() {
        try {
            if (AppConfig.onBoardPage.has("language_page_logo_margin_bottom")) {
                // Expects margin layout params on the logo; a failed cast falls into the catch
                // below.
                val params = binding.imgOnBoardingLogo.layoutParams as ViewGroup.MarginLayoutParams
                // Left, top and right margins become zero. Only the bottom comes from the config,
                // as a double passed through ColorUtils.dpToPx.
                params.setMargins(0, 0, 0,
                    ColorUtils.dpToPx(AppConfig.onBoardPage.getDouble("language_page_logo_margin_bottom")))
                binding.imgOnBoardingLogo.layoutParams = params

            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Glide target that only sets the loaded drawable; a failed load or a clear leaves the current
     * image untouched.
     */
    private class LogoTarget(view: ShapeableImageView) :
        CustomViewTarget<ShapeableImageView, Drawable>(view) {

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            view.setImageDrawable(resource)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
        }

        override fun onResourceCleared(placeholder: Drawable?) {
        }
    }


}
