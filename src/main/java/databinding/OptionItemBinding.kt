/*
 * Inflates layout/option_item.xml, one option row showing name, price and quantity. inflate can
 * attach the row to a parent, and the row's root is exposed both as rootView and as
 * llVariantItemView.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.customWidget.CustomTextView

/** View binding of layout/option_item.xml. */
class OptionItemBinding private constructor(
    private val rootView: LinearLayout,
    val llVariantItemView: LinearLayout,
    val tvOptionName: CustomTextView,
    val tvOptionPrice: CustomTextView,
    val tvOptionQuantity: CustomTextView
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): OptionItemBinding {
            // Inflated against parent for its LayoutParams but not attached, so the returned view
            // is this row's LinearLayout.
            val root = inflater.inflate(R.layout.option_item, parent, false)
            // Added by hand only when parent is non-null and attachToParent is true.
            if (attachToParent) parent?.addView(root)
            // llVariantItemView receives root itself, so it is the whole row rather than a nested
            // layout.
            return OptionItemBinding(
                root as LinearLayout,
                root,
                ViewCompat.requireViewById(root, R.id.tv_option_name),
                ViewCompat.requireViewById(root, R.id.tv_option_price),
                ViewCompat.requireViewById(root, R.id.tv_option_quantity)
            )
        }
    }
}
