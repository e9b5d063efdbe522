/*
 * Inflates layout/fragment_nickname_bottom_sheet.xml, the nickname sheet with its title, input
 * field, alternative-name text and save and skip buttons. inflate takes an optional parent and can
 * attach the root to it.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.qualaro.robin.R

/** View binding of layout/fragment_nickname_bottom_sheet.xml. */
class FragmentNicknameBottomSheetBinding private constructor(
    private val rootView: LinearLayout,
    val tvTitle: TextView,
    val etNickname: EditText,
    val tvAlternativeName: TextView,
    val btnSave: Button,
    val btnSkip: Button
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentNicknameBottomSheetBinding {
            // Inflating against parent without attaching gives the root LayoutParams from its
            // layout_ attributes, and the returned view is the inflated root itself.
            val root = inflater.inflate(R.layout.fragment_nickname_bottom_sheet, parent, false)
            // The view is attached by hand afterwards, so root stays the LinearLayout; a null
            // parent skips the attach even when attachToParent is true.
            if (attachToParent) parent?.addView(root)
            // Each id must exist under root, or requireViewById throws.
            return FragmentNicknameBottomSheetBinding(
                root as LinearLayout,
                ViewCompat.requireViewById(root, R.id.tv_title),
                ViewCompat.requireViewById(root, R.id.et_nickname),
                ViewCompat.requireViewById(root, R.id.tv_alternative_name),
                ViewCompat.requireViewById(root, R.id.btn_save),
                ViewCompat.requireViewById(root, R.id.btn_skip)
            )
        }
    }
}
