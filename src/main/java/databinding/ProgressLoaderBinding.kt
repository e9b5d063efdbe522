/*
 * Inflates layout/progress_loader.xml, a circular progress indicator above a text line. The root
 * can be attached to an optional parent.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.qualaro.robin.R

/** View binding of layout/progress_loader.xml. */
class ProgressLoaderBinding private constructor(
    private val rootView: LinearLayout,
    val progressIndicator: CircularProgressIndicator,
    val loaderText: TextView
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ProgressLoaderBinding {
            // Inflated against parent only for LayoutParams; returning the root itself keeps the
            // LinearLayout cast valid.
            val root = inflater.inflate(R.layout.progress_loader, parent, false)
            if (attachToParent) parent?.addView(root)
            // Both ids must exist in the layout, or requireViewById throws.
            return ProgressLoaderBinding(
                root as LinearLayout,
                ViewCompat.requireViewById(root, R.id.progress_indicator),
                ViewCompat.requireViewById(root, R.id.loader_text)
            )
        }
    }
}
