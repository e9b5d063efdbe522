/*
 * Runs the splash screen and the startup login calls. setupSplash checks whether the ic_splash or
 * bg_splash resource is a GIF, may stretch the cache timeout to the GIF's length, then loads both
 * images with Glide. The Glide targets set splashDone to true when a GIF is ready or the
 * background fails, so callers observing it know when to move on. The login methods (autoLogin,
 * multiPassLogin, login) and the fetch methods (fetchAppId, fetchCountry) each report only through
 * the lambdas passed in. They hand the work to LoginService, SplashRepository or an OkHttp call.
 */
package app.viewmodel

import android.app.Activity
import android.graphics.Movie
import android.graphics.drawable.Drawable
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.qualaro.robin.R
import app.payload.LoginRequestBody
import app.network.LoginService
import app.repository.SplashRepository
import flags.FlagStore
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import com.qualaro.robin.kotlin.data.model.response.AppIdResponse
import com.qualaro.robin.kotlin.utility.UtilityConstants
import com.qualaro.utils.ColorUtils
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject

class SplashViewModel(private val repository: SplashRepository) : ViewModel() {
    /**
     * Set to true only by setupSplash, when either splash resource is a GIF.
     */
    private var gifSplash = false
    /**
     * Starts false and is only ever set to true, by the Glide targets below; a non-GIF image that
     * loads never sets it.
     */
    val splashDone: MutableLiveData<Boolean> = MutableLiveData(false)

    val isGifSplash: Boolean
        get() = gifSplash

    /**
     * Loads bg_splash once. Glide runs target callbacks on the main thread, which the LiveData
     * value setter requires.
     */
    private fun loadSplashBackground(activity: Activity, bgImageView: ImageView, viewModel: SplashViewModel) {
        Glide.with(activity)
            .load(R.drawable.bg_splash)
            .into(object : DrawableImageViewTarget(bgImageView) {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    super.onResourceReady(resource, transition)
                    // Only a GIF background marks the splash done, after limiting it to one loop;
                    // a static background leaves splashDone unchanged.
                    if (resource is GifDrawable) {
                        resource.setLoopCount(1)
                        viewModel.splashDone.value = true
                    }
                }

                // A failed background also ends the splash, so the caller is not left waiting on
                // splashDone.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    viewModel.splashDone.value = true
                }
            })
    }

    fun autoLogin(onAutoLoginSuccess: () -> Unit, onAutoLoginFailure: (String) -> Unit) {
        try {
            // With soft restriction on, this returns without invoking either callback.
            if (AppConfig.newAddonObject.restrictShopifySdkCall.android.softRestriction) return

            val email: String
            val password: String
            // Saved preferences win; FlagStore is read only when the saved email is empty, and the
            // password always comes from the same source as the email.
            if (PreferenceManager.getOrDefault(USER_EMAIL_USER_DEF, "").toString().isNotEmpty()) {
                email = PreferenceManager.getOrDefault(USER_EMAIL_USER_DEF, "").toString()
                password = PreferenceManager.getOrDefault(USER_PASSWORD_USER_DEF, "").toString()
            } else {
                email = FlagStore.read("CustomerEmailPrefs")
                password = FlagStore.read("CustomerPassword")
            }

            // On the token path the email and password read above are not used.
            if (AppConfig.accessTokenLoginEnabled) {
                val accessToken = PreferenceManager.getOrDefault(USER_ACCESS_TOKEN, AppConstants.EMPTY_STRING).toString()
                // The default 0L is a time that is never today, so a missing retry time selects
                // the stale-token login below. A stored value of another type fails this cast and
                // ends in the catch block as "login error".
                val lastRetryTime = PreferenceManager.getOrDefault(LAST_RETRY_TOKEN_TIME, 0L) as Long

                if (accessToken.isNotEmpty()) {
                    // If the last retry was not today, the stale-token login runs. If it was
                    // today, the plain token login runs.
                    if (!DateUtils.isToday(lastRetryTime)) {
                        LoginService.loginWithStaleToken(accessToken,
                            { onAutoLoginSuccess.invoke() },
                            { error -> onAutoLoginFailure.invoke(error.message.toString()) })
                    } else {
                        LoginService.loginWithToken(accessToken,
                            { onAutoLoginSuccess.invoke() },
                            { error -> onAutoLoginFailure.invoke(error.message.toString()) })
                    }
                } else {
                    onAutoLoginFailure.invoke("No access token")
                }
            } else {
                // The credential path needs both values non-empty and also the storefront token
                // checked next.
                if (email.isEmpty() || password.isEmpty()) {
                    onAutoLoginFailure.invoke("no saved login")
                    return
                }

                if (AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN.isNullOrEmpty()) {
                    onAutoLoginFailure.invoke("Invalid Access token")
                    return
                }

                // If the error has no message, message.toString() passes the text "null" to the
                // failure callback.
                LoginService.loginWithCredentials(email, password,
                    { onAutoLoginSuccess.invoke() },
                    { error -> onAutoLoginFailure.invoke(error.message.toString()) })
            }
        } catch (e: Exception) {
            // Every exception thrown here is logged and reported under the same generic message.
            MyApplicationKt.logThrowable(e, true)
            e.printStackTrace()
            onAutoLoginFailure.invoke("login error")
        }
    }

    /**
     * Checks connectivity before calling the repository, so offline attempts fail at once with a
     * Throwable and make no request.
     */
    fun login(loginRequestBody: LoginRequestBody, onLoginSuccess: (ResponseBody) -> Unit, errorBlock: (Throwable) -> Unit) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.splashLogin(loginRequestBody).subscribe(
                { error -> errorBlock.invoke(error) },
                { response -> onLoginSuccess.invoke(response) }
            )
        } else {
            errorBlock.invoke(Throwable("NO INTERNET CONNECTION"))
        }
    }

    /**
     * Unlike login, this makes no connectivity check before calling the repository.
     */
    fun fetchAppId(domain: String, successBlock: (AppIdResponse) -> Unit, errorBlock: (Throwable) -> Unit) {
        repository.getAppId(domain).subscribe(
            { error -> errorBlock.invoke(error) },
            { response -> successBlock.invoke(response) }
        )
    }

    /**
     * Builds a new OkHttpClient for each call. Both callbacks run on OkHttp's background thread,
     * not the main thread.
     */
    fun fetchCountry(successBlock: (String) -> Unit, errorBlock: (Throwable) -> Unit) {
        val client = OkHttpClient()
        val request = Request.Builder().url(AppConstants.COUNTRY_LOOKUP_URL).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                errorBlock.invoke(e)
                e.printStackTrace()
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    val responseBody = response.body?.string()
                    // If the body is null, neither callback is invoked.
                    responseBody?.let {
                        try {
                            // A missing "country" field yields "" rather than an error; malformed
                            // JSON goes to errorBlock.
                            val country = JSONObject(it).optString("country", "")
                            successBlock.invoke(country)
                        } catch (e: Exception) {
                            errorBlock.invoke(e)
                        }
                    }
                } else {
                    // Closes the unsuccessful response before reporting its HTTP status code as
                    // the error message.
                    response.close()
                    errorBlock.invoke(Throwable(response.code.toString()))
                }
            }
        })
    }

    /**
     * Takes the same restriction and storefront-token guards as autoLogin, then logs in with the
     * multipass token from ColorUtils.
     */
    fun multiPassLogin(onAutoLoginSuccess: () -> Unit, onAutoLoginFailure: (String) -> Unit) {
        try {
            if (AppConfig.newAddonObject.restrictShopifySdkCall.android.softRestriction) return

            if (AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN.isNullOrEmpty()) {
                onAutoLoginFailure.invoke("Invalid Access token")
                return
            }
            LoginService.loginWithMultiPassToken(ColorUtils.getMultiPassAccessToken(),
                { onAutoLoginSuccess.invoke() },
                { error -> onAutoLoginFailure.invoke(error.message.toString()) })
        } catch (e: Exception) {
            MyApplicationKt.logThrowable(e, true)
            e.printStackTrace()
            onAutoLoginFailure.invoke("login error")
        }
    }

    fun setupSplash(bgImageView: ImageView, logoImageView: ImageView, layout: RelativeLayout, activity: Activity) {
        try {
            val icSplash = TypedValue()
            // With resolveRefs set to true, string holds the resource's file path, and the path's
            // extension tells a GIF apart.
            activity.resources.getValue(R.drawable.ic_splash, icSplash, true)
            val bgSplash = TypedValue()
            activity.resources.getValue(R.drawable.bg_splash, bgSplash, true)

            // ic_splash is checked first; if both are GIFs, only the logo's length is used.
            when {
                icSplash.string.toString().endsWith(".gif") -> {
                    gifSplash = true
                    val inputStream = activity.resources.openRawResource(R.drawable.ic_splash)
                    val movie = inputStream.use { Movie.decodeStream(it) }
                    val duration = movie.duration()
                    // Movie.duration is in milliseconds. The timeout is raised only for GIFs
                    // longer than three seconds: 4500 sets it to 4500, while 2000 leaves it
                    // unchanged.
                    if (duration > 3000) {
                        UtilityConstants.CachingConfig.cacheTimeout = duration.toLong()
                    }
                }
                bgSplash.string.toString().endsWith(".gif") -> {
                    gifSplash = true
                    val inputStream = activity.resources.openRawResource(R.drawable.bg_splash)
                    val movie = inputStream.use { Movie.decodeStream(it) }
                    val duration = movie.duration()
                    if (duration > 3000) {
                        UtilityConstants.CachingConfig.cacheTimeout = duration.toLong()
                    }
                }
            }
        } catch (e: Exception) {
            // A detection failure is printed and image loading below still runs; the return is
            // reached only if printing itself throws.
            try {
                e.printStackTrace()
            } catch (ex: Exception) {
                MyApplicationKt.logThrowable(ex, true)
                ex.printStackTrace()
                return
            }
        }

        try {
            // The background is loaded only when its view is visible, and the load is posted to
            // the UI thread.
            if (bgImageView.visibility == View.VISIBLE) {
                activity.runOnUiThread {
                    loadSplashBackground(activity, bgImageView, this@SplashViewModel)
                }
            }

            Glide.with(activity)
                .load(R.drawable.ic_splash)
                .into(object : DrawableImageViewTarget(logoImageView) {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        // A GIF logo ends the splash as soon as it is ready and switches to
                        // wrap-content, centered vertically; a static logo keeps its layout.
                        if (resource is GifDrawable) {
                            splashDone.value = true
                            val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                            layout.setVerticalGravity(Gravity.CENTER)
                            logoImageView.layoutParams = layoutParams
                        }
                        // Called after the layout change so the drawable is set on the adjusted
                        // view.
                        super.onResourceReady(resource, transition)
                    }
                })
        } catch (e: Exception) {
            MyApplicationKt.logThrowable(e, true)
            e.printStackTrace()
        }
    }

    /**
     * Preference keys that autoLogin reads for saved credentials, the token and the last retry
     * time.
     */
    companion object {
        private const val LAST_RETRY_TOKEN_TIME = "LAST RETRY TOKEN TIME"
        private const val USER_EMAIL_USER_DEF = "USER EMAIL"
        private const val USER_PASSWORD_USER_DEF = "USER PASSWORD"
        private const val USER_ACCESS_TOKEN = "USER ACCESS TOKEN"
    }
}
