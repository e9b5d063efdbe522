/*
 * Inflates layout/qr_dialog.xml without a parent, keeping the name text, the QR image and the
 * close control, which is typed only as View.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.qualaro.robin.R

/** View binding of layout/qr_dialog.xml. */
class QrDialogBinding private constructor(
    private val rootView: LinearLayout,
    val nameText: TextView,
    val qrImage: ImageView,
    val closeButton: View
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): QrDialogBinding {
            // The children are fetched with plain findViewById, and each is cast to its
            // constructor parameter's type.
            val root = inflater.inflate(R.layout.qr_dialog, null, false)
            return QrDialogBinding(root as LinearLayout, root.findViewById(R.id.name_text), root.findViewById(R.id.qr_image), root.findViewById(R.id.close_button))
        }
    }
}
