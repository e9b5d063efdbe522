/*
 * Binds the splash layout's views to typed fields once, at inflation, so the splash screen can use
 * them without lookups. inflate inflates the layout with no parent, casts its root to FrameLayout
 * and finds each view by id under it. The first missing id stops inflation with a
 * NullPointerException that names the id's resource.
 */
package xa

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.viewbinding.ViewBinding
import com.qualaro.robin.R

/** View binding of layout/activity_splash.xml. */
class ActivitySplashBinding private constructor(
    private val rootView: FrameLayout,
    val parentLayout: FrameLayout,
    val splashscreenLayout: RelativeLayout,
    val bgSplashImageview: ImageView,
    val splashLogoImg: ImageView,
    val pbSplash: ProgressBar,
    val wvMultiGeoContainer: FrameLayout
) : ViewBinding {

    /**
     * This is the view to attach as the screen's content; it was inflated without a parent.
     */
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivitySplashBinding {
            // No parent is given, so the root's layout_ attributes are not applied at this point.
            val root = inflater.inflate(R.layout.activity_splash, null, false)
            // Each view's type is inferred from its field, so a view whose class differs from that
            // field fails with ClassCastException.
            return ActivitySplashBinding(
                root as FrameLayout,
                root.requireView(R.id.parent_layout),
                root.requireView(R.id.splashscreen_layout),
                root.requireView(R.id.bg_splash_imageview),
                root.requireView(R.id.splash_logo_img),
                root.requireView(R.id.pb_splash),
                root.requireView(R.id.wv_multi_geo_container)
            )
        }

        /**
         * Turns a missing id into an error carrying the resource name getResourceName gives for
         * it, instead of a null field.
         */
        private fun <T : View> View.requireView(id: Int): T =
            findViewById(id) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
