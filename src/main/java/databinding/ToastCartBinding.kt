/*
 * Wraps the toast_cart layout for a cart toast. inflate builds the views with no parent and hands
 * the root and its two child views to the constructor.
 */
package databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import com.qualaro.robin.R

/** View binding of layout/toast_cart.xml. */
class ToastCartBinding private constructor(
    private val rootView: LinearLayout,
    val animation: LottieAnimationView,
    val message: TextView?
) : ViewBinding {

    /**
     * Returns the inflated LinearLayout, which has no parent until the caller attaches it.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ToastCartBinding {
            // With a null parent, layout params written on the root in XML are not applied.
            val root = inflater.inflate(R.layout.toast_cart, null, false)
            // A missing animation view makes requireViewById throw. A missing message view only
            // leaves message null.
            return ToastCartBinding(root as LinearLayout, ViewCompat.requireViewById(root, R.id.animation), root.findViewById(R.id.message))
        }
    }
}
