/*
 * Inflates layout/dialog_no_internet.xml without a parent. It keeps the title, description and
 * retry views, and the retry area is a FrameLayout wrapping its own label. Every child is checked
 * for presence by the local requireView helper.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.qualaro.robin.R

/** View binding of layout/dialog_no_internet.xml. */
class DialogNoInternetBinding private constructor(
    private val rootView: LinearLayout,
    val tvTitle: TextView,
    val tvDescription: TextView,
    val btnRetry: FrameLayout,
    val tvRetry: TextView
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DialogNoInternetBinding {
            val root = inflater.inflate(R.layout.dialog_no_internet, null, false)
            // The child type comes from each constructor parameter, so a view of another class in
            // the layout fails the cast at this call.
            return DialogNoInternetBinding(
                root as LinearLayout,
                root.requireView(R.id.tv_title),
                root.requireView(R.id.tv_description),
                root.requireView(R.id.btn_retry),
                root.requireView(R.id.tv_retry)
            )
        }

        /**
         * findViewById gives null for an absent id; this turns that into a NullPointerException
         * carrying the id's resource name.
         */
        private fun <T : View> View.requireView(id: Int): T =
            findViewById(id) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
