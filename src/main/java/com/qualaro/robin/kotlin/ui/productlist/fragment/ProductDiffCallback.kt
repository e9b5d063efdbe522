/*
 * Decides list diffs for the paging adapter: two ProductSection entries match, and keep their
 * content, when their productList values are equal; any other pair matches by equals.
 */
package com.qualaro.robin.kotlin.ui.productlist.fragment

import androidx.recyclerview.widget.DiffUtil
import section.ProductSection
import item.Post

class ProductDiffCallback : DiffUtil.ItemCallback<Post>() {
    override fun areItemsTheSame(oldItem: Post, newItem: Post): Boolean {
        return if ((oldItem is ProductSection && newItem is ProductSection)) {
            oldItem.productList == newItem.productList
        }else{
            oldItem == newItem
        }
    }

    override fun areContentsTheSame(oldItem: Post, newItem: Post): Boolean {
        return if ((oldItem is ProductSection && newItem is ProductSection)) {
            oldItem.productList == newItem.productList
        }else{
            // Any other matched pair always counts as changed, so each diff rebinds it.
            false
        }
    }
}
