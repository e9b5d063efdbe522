/*
 * Inflates layout/notification_item.xml, a notification card with image, title and message. The
 * root card is exposed twice, as rootView and as cvParent, and the three children are found by the
 * local requireView helper.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.viewbinding.ViewBinding
import com.qualaro.robin.R
import com.qualaro.widget.other.FontTextView

/** View binding of layout/notification_item.xml. */
class NotificationItemBinding private constructor(
    private val rootView: CardView,
    val cvParent: CardView,
    val imgNotification: ImageView,
    val notifTitle: FontTextView,
    val notifMessage: FontTextView
) : ViewBinding {

    override fun getRoot(): CardView = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): NotificationItemBinding {
            val root = inflater.inflate(R.layout.notification_item, parent, attachToParent)
            // cvParent is the root card itself, not a separate child, so setting its properties
            // changes the whole item.
            return NotificationItemBinding(
                root as CardView,
                root,
                root.requireView(R.id.img_notification),
                root.requireView(R.id.notif_title),
                root.requireView(R.id.notif_message)
            )
        }

        /**
         * An absent id ends inflation with a NullPointerException naming that id's resource.
         */
        private fun <T : View> View.requireView(id: Int): T =
            findViewById(id) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
