/*
 * Bottom sheet listing coupons saved in preferences. A caller uses show, which stores the activity
 * and callback before the fragment is shown, so setupDialog, run later by the framework, finds
 * them set. setupDialog then inflates the layout, fills the recycler view through setupCoupons and
 * wires the close button. The callback and dialog are handed on to the coupon adapter.
 */
package com.qualaro.robin.kotlin.lowCode.coupon

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import api.CartCallback
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import databinding.BottomSheetCouponsBinding

class LowCodeCouponsBottomSheets : BottomSheetDialogFragment() {
    /**
     * Assigned only in setupDialog; reading it before then throws.
     */
    lateinit var binding: BottomSheetCouponsBinding
    private lateinit var callback: CartCallback<String>
    private lateinit var activity : Activity

    /** Shows the sheet over [activity]; the code of the coupon chosen goes to [callback]. */
    fun show(activity: FragmentActivity, callback: CartCallback<String>) {
        this.activity = activity
        this.callback = callback
        show(activity.supportFragmentManager, "LowCodeCouponsBottomSheets")
    }

    /**
     * The clicked view is not used; any click on the close button just dismisses the dialog.
     */
    private fun dismissOnClick(dialog: Dialog, view: View?) {
        dialog.dismiss()
    }

    fun setupCoupons(
        binding: BottomSheetCouponsBinding,
        activity: Activity,
        callback: CartCallback<String>,
        dialog: Dialog
    ) {
        try {
            binding.recyclerView.layoutManager = LinearLayoutManager(activity)
            val gson = Gson()

            // Saved coupons are a JSON map of coupon code to value
            val couponJson = PreferenceManager.instance.getOrDefault("low_code_coupons", "").toString()
            // Stays empty when nothing is saved, so the sheet shows no coupons.
            var couponsList = HashMap<String, String>()

            if (couponJson.isNotEmpty()) {
                // Gson needs the full generic type here to build a map of strings, since type
                // arguments are erased at runtime.
                val type = object : TypeToken<HashMap<String, String>>() {}.type
                couponsList = gson.fromJson(couponJson, type)
            }

            val couponItemList = ArrayList<CouponItem>()
            // HashMap iteration order is unspecified, so rows need not follow the saved order.
            for (key in couponsList.keys) {
                val item = CouponItem()
                item.code = key
                item.value = couponsList[key]!!
                couponItemList.add(item)
            }

            val adapter = CouponAdapter(couponItemList, requireContext(), callback, dialog)
            binding.recyclerView.adapter = adapter

        } catch (e: Exception) {
            // Malformed JSON or any other failure lands here, leaving the list without an adapter
            // while the sheet still opens.
            e.printStackTrace()
        }
    }

    @SuppressLint("RestrictedApi")
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // Re-created by the system (after a rotation), the sheet has no caller to hand a coupon to.
        if (!::callback.isInitialized) return dismiss()
        // activity is set together with callback in show, so the guard above covers it too.
        binding = BottomSheetCouponsBinding.inflate(LayoutInflater.from(activity))
        dialog.setContentView(binding.root)
        setupCoupons(binding, activity, callback, dialog)
        binding.closeButton.setOnClickListener { v: View? ->
            this@LowCodeCouponsBottomSheets.dismissOnClick(
                dialog,
                v
            )
        }
    }
}
