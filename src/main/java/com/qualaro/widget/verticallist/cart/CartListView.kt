package com.qualaro.widget.verticallist.cart

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/** The list of the cart's items; callers size it to its items' height. */
class CartListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.listViewStyle
) : ListView(context, attrs, defStyleAttr)
