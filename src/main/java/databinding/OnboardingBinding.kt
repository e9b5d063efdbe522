/*
 * Inflates layout/onboarding.xml and keeps the logo image, the WebView for promotional content and
 * the RecyclerView of languages. The root can be attached to an optional parent.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.google.android.material.imageview.ShapeableImageView
import com.qualaro.robin.R

/** View binding of layout/onboarding.xml. */
class OnboardingBinding private constructor(
    private val rootView: LinearLayout,
    val imgOnBoardingLogo: ShapeableImageView,
    val promotionWebView: WebView,
    val languageRecyclerView: RecyclerView
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): OnboardingBinding {
            // The view is inflated against parent for LayoutParams but not attached, so root is
            // always the onboarding LinearLayout.
            val root = inflater.inflate(R.layout.onboarding, parent, false)
            // Attaching happens only when a parent is given and attachToParent is true.
            if (attachToParent) parent?.addView(root)
            return OnboardingBinding(
                root as LinearLayout,
                root.findViewById(R.id.imgOnBoardingLogo),
                root.findViewById(R.id.promotionWebView),
                root.findViewById(R.id.languageRecyclerView)
            )
        }
    }
}
