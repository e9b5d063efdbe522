/*
 * Builds a bottom sheet in code from the host context: a text row with the product's name, then
 * one row per variant title. The optional listener is told through overlayStateHandler as the view
 * is built and through bottomSheetStateRemoveHandler after the sheet is dismissed, so both calls
 * arrive in that order during one showing.
 */
package com.qualaro.robin.kotlin.integration.backinstock

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.qualaro.model.Product
import listener.BottomSheetStateListener

/** A product's variants to choose from, in a bottom sheet. */
class VariantsBottomSheetFragment(
    private val product: Product,
    private val hostContext: Context,
    activity: FragmentActivity,
    private val listener: BottomSheetStateListener? = null
) : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Runs on every view creation, including after recreation, so the listener can be told
        // more than once for one product.
        listener?.overlayStateHandler()
        val sheet = LinearLayout(hostContext).apply { orientation = LinearLayout.VERTICAL }
        sheet.addView(TextView(hostContext).apply { text = product.name })
        // Rows follow the order of the variants list; a product with no variants shows only its
        // name.
        product.variants.forEach { variant -> sheet.addView(TextView(hostContext).apply { text = variant.variantTitle }) }
        return sheet
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The superclass dismissal runs first, so the dialog is already closed when the listener
        // reacts.
        super.onDismiss(dialog)
        listener?.bottomSheetStateRemoveHandler()
    }
}
