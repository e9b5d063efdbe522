/*
 * Hands each paged list, null included, to the home fragment's adapter via submitList; being a
 * function, it fits any one-argument callback.
 */
package com.qualaro.robin.kotlin.ui.home.fragment

import androidx.paging.PagedList
import se.HomeItem as WidgetItem

class HomeFragmentSubmitListFunction(private val fragment: HomeFragment): Function1<PagedList<WidgetItem>?, Unit?> {
    fun submitPagedList(list: PagedList<WidgetItem>?) {
        fragment.homeAdapter().submitList(list)
    }

    override fun invoke(list: PagedList<WidgetItem>?) {
        submitPagedList(list)
    }
}
