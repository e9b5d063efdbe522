/*
 * Binds paged home widgets to a single row layout with a title and a text body. Each bind reads
 * the item's widgetData for the row's visibility, height and title, then fills the body according
 * to the item's concrete type. Items are compared by reference only, so any newly built item
 * object is treated as changed.
 */
package com.qualaro.robin.kotlin.ui.home.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.qualaro.robin.R
import com.qualaro.utils.PriceFormatter
import com.qualaro.utils.TranslationUtils
import se.HomeItem as WidgetItem
import ue.BannerItem
import ue.EntryListItem
import ue.ProductListItem
import ue.VideoWidgetItem

/**
 * The home page's widgets, a row each: the widget's title and what it lists (products with their
 * prices, entries, the names of its data). A banner stands on its colour; a hidden widget takes no room.
 */
class HomeAdapter : PagedListAdapter<WidgetItem, HomeAdapter.WidgetViewHolder>(diffCallback) {

    class WidgetViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.widget_title)
        val body: TextView = view.findViewById(R.id.widget_body)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        WidgetViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_widget, parent, false))

    override fun onBindViewHolder(holder: WidgetViewHolder, position: Int) {
        // A null item returns early and leaves the row as it was last bound.
        val item = getItem(position) ?: return
        val widget = item.widgetData
        holder.itemView.visibility = if (widget.isShow) View.VISIBLE else View.GONE
        // The height is reset as well as the visibility, and restored to WRAP_CONTENT when the
        // widget is shown. A recycled row could otherwise keep the 0 height of a hidden widget it
        // showed before.
        holder.itemView.layoutParams.height = if (widget.isShow) ViewGroup.LayoutParams.WRAP_CONTENT else 0
        // The background is set on every bind, so a recycled row that showed a banner goes back to
        // transparent.
        holder.itemView.setBackgroundColor(if (item is BannerItem) ContextCompat.getColor(holder.itemView.context, R.color.home_banner) else Color.TRANSPARENT)
        holder.title.text = TranslationUtils.nameOf(widget.title)
        // Example: a ProductListItem with two products gives two lines, each holding a name, two
        // spaces and the formatted selling price. Other item types list the name of each object in
        // dataJSONArray, one per line.
        holder.body.text = when (item) {
            is ProductListItem -> item.products.joinToString("\n") { it.name + "  " + PriceFormatter.format(it.sellingPrice) }
            is EntryListItem -> item.entries.joinToString("\n") { it.name }
            is VideoWidgetItem -> item.video.name
            else -> (0 until widget.dataJSONArray.length()).joinToString("\n") { TranslationUtils.nameOf(widget.dataJSONArray.optJSONObject(it)) }
        }
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<WidgetItem>() {
            // Both checks compare by reference, so an item is rebound only when it is replaced by
            // another object, even one with equal data.
            override fun areItemsTheSame(oldItem: WidgetItem, newItem: WidgetItem) = oldItem === newItem
            @SuppressLint("DiffUtilEquals")
            override fun areContentsTheSame(oldItem: WidgetItem, newItem: WidgetItem) = oldItem === newItem
        }
    }
}
