/*
 * Inflates layout/template_gift_wrapper.xml, a gift-wrap card with a checkbox, image, title, price
 * and description. Its root card is exposed both as rootView and as cvGiftWrapper.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.qualaro.image.QualaroImageView
import com.qualaro.robin.R

/** View binding of layout/template_gift_wrapper.xml. */
class TemplateGiftWrapperBinding private constructor(
    private val rootView: CardView,
    val cvGiftWrapper: CardView,
    val cbGiftWrapper: CheckBox,
    val imgGiftWrapper: QualaroImageView,
    val tvGiftWrapTitle: TextView,
    val tvGiftWrapPrice: TextView,
    val tvGiftWrapDescription: TextView
) : ViewBinding {

    override fun getRoot(): CardView = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): TemplateGiftWrapperBinding {
            // Inflated against parent for LayoutParams but not attached, so root is the CardView
            // itself.
            val root = inflater.inflate(R.layout.template_gift_wrapper, parent, false)
            // Attached by hand only when parent is non-null and attachToParent is true.
            if (attachToParent) parent?.addView(root)
            // cvGiftWrapper is given root, so both names refer to the same card. The five children
            // are resolved with requireViewById, which throws when an id is absent.
            return TemplateGiftWrapperBinding(
                root as CardView,
                root,
                ViewCompat.requireViewById(root, R.id.cb_gift_wrapper),
                ViewCompat.requireViewById(root, R.id.img_gift_wrapper),
                ViewCompat.requireViewById(root, R.id.tv_gift_wrap_title),
                ViewCompat.requireViewById(root, R.id.tv_gift_wrap_price),
                ViewCompat.requireViewById(root, R.id.tv_gift_wrap_description)
            )
        }
    }
}
