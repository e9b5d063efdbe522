/*
 * A RecyclerView adapter over a fixed list of coupons, each row built from item_coupon and showing
 * the coupon's code and value. The adapter only reads the list it is given.
 */
package com.qualaro.robin.kotlin.lowCode.coupon

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import api.CartCallback
import com.qualaro.robin.R

/**
 * Rows of the saved coupons. A tap copies the coupon's code to the clipboard, hands it to
 * [callback] to apply and closes [dialog].
 */
class CouponAdapter(
    private val coupons: List<CouponItem>,
    private val context: Context,
    private val callback: CartCallback<String>,
    private val dialog: Dialog
) : RecyclerView.Adapter<CouponAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * requireViewById throws as soon as the row is created if the layout lacks these ids,
         * instead of failing later on a null view.
         */
        val code: TextView = ViewCompat.requireViewById(view, R.id.tv_coupon_code)
        val value: TextView = ViewCompat.requireViewById(view, R.id.tv_coupon_value)
    }

    /**
     * Inflated with attachToRoot false because RecyclerView adds the row to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_coupon, parent, false))

    override fun getItemCount() = coupons.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val coupon = coupons[position]
        holder.code.text = coupon.code
        holder.value.text = coupon.value
        // The listener captures this row's coupon, and it is set again on every bind. A recycled
        // holder therefore never applies the code of its previous coupon.
        holder.itemView.setOnClickListener {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The coupon code serves as both the clip's label and its text.
            clipboard.setPrimaryClip(ClipData.newPlainText(coupon.code, coupon.code))
            callback.onSuccess(coupon.code)
            // The dialog is dismissed only after the callback has run.
            dialog.dismiss()
        }
    }
}
