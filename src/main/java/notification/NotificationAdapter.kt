/*
 * Shows each Notification as a card with its title, message and image, and opens the entry through
 * DynamicObjectNavigator when the card is tapped. The adapter reads the caller's list by position,
 * and getItemCount reads its current size. A caller that changes the list must notify the adapter
 * so positions stay in step.
 */
package notification

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.qualaro.model.DynamicObject
import com.qualaro.model.Notification
import com.qualaro.utils.DynamicObjectNavigator
import com.qualaro.widget.other.FontTextView
import databinding.NotificationItemBinding

class NotificationAdapter(private val items: ArrayList<Notification>, private val mContext: Context, private val mActivity: Activity) : RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {
    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        holder.titleView.text = items[position].title
        holder.messageView.text = items[position].message
        // Glide replaces any earlier request on this recycled ImageView, so an old image does not
        // land on a reused card.
        Glide.with(mContext).load(items[position].imageurl).into(holder.imageView)
        // The tap opens the entry the card shows, even after an insert or removal that did not
        // rebind this card.
        val entry = items[position]
        // A new listener is set on every bind, replacing the one from the holder's earlier
        // position.
        holder.cardView.setOnClickListener {
            // The navigator receives the entry's title as name, its type and value, plus the fixed
            // "Notification Fragment" label.
            val dynamicObject = DynamicObject()
            dynamicObject.name = entry.title
            dynamicObject.type = entry.type
            dynamicObject.value = entry.value
            DynamicObjectNavigator.navigate(mActivity, mContext, dynamicObject, "Notification Fragment")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        // The row is inflated with attachToParent false because RecyclerView attaches item views
        // itself.
        return NotificationViewHolder(NotificationItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The views are looked up once when the holder is created, so each bind only sets their
     * contents.
     */
    class NotificationViewHolder(itemView: NotificationItemBinding) : RecyclerView.ViewHolder(itemView.root) {
        val titleView: FontTextView = itemView.notifTitle
        val messageView: FontTextView = itemView.notifMessage
        val imageView: ImageView = itemView.imgNotification
        val cardView: CardView = itemView.cvParent
    }
}
