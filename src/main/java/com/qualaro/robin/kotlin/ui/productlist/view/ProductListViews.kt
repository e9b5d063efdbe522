/*
 * Small views of the product list screen, built in code with the (context, attrs) constructor so
 * they can also be inflated from XML, each driven by its host through setters. Only the sort and
 * filter bar keeps state: setup chooses the collection, refresh loads its options, and a tap on
 * Sort shows those options in a dialog.
 */
package com.qualaro.robin.kotlin.ui.productlist.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.qualaro.model.SortOption
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.utility.SortOptionsProvider

/** The sort and filter bar: Sort offers the store's sort options, Filter opens the filters. */
class SortFilterView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val sortButton = Button(context).apply { setText(R.string.sort) }
    private val filterButton = Button(context).apply { setText(R.string.filter) }
    /**
     * Both stay null for a search.
     */
    private var collectionId: String? = null
    private var handle: String? = null
    /**
     * Empty until refresh runs, so tapping Sort before then opens a dialog with no items.
     */
    private var options = ArrayList<SortOption>()
    /**
     * Does nothing until a listener is set.
     */
    private var onSortSelected: (SortOption) -> Unit = {}

    init {
        addView(sortButton)
        addView(filterButton)
        sortButton.setOnClickListener {
            // The options are read at tap time, so the dialog shows whatever the last refresh
            // loaded, and index i maps straight back into that list.
            AlertDialog.Builder(context).setItems(options.map { it.title }.toTypedArray()) { _, i -> onSortSelected(options[i]) }.show()
        }
    }

    /** A list of a collection (by id or handle) or of a search, whose options may differ. */
    fun setup(collectionId: String?, handle: String?, isSearch: Boolean) {
        // takeUnless gives null when isSearch is true, so an id or handle passed along with a
        // search is dropped.
        this.collectionId = collectionId.takeUnless { isSearch }
        this.handle = handle.takeUnless { isSearch }
    }

    fun refresh() {
        // Replaces the whole list on each call, and setup must come first for the options to match
        // the collection.
        options = SortOptionsProvider().loadSortOptions(collectionId, handle)
    }

    /**
     * Wraps the lambda so the caller does not have to handle the clicked View.
     */
    fun setOnFilterClickListener(listener: () -> Unit) = filterButton.setOnClickListener { listener() }

    fun setOnSortSelectedListener(listener: (SortOption) -> Unit) {
        // Replaces any earlier listener, so only the latest one receives the choice.
        onSortSelected = listener
    }
}

/** Offers to e-mail the customer about new products of a search; says so when nothing was found. */
class SavedSearchView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val message = TextView(context)
    private val notifyButton = Button(context).apply { setText(R.string.notify_me) }

    init {
        // Stacks the message above the button.
        orientation = VERTICAL
        addView(message)
        addView(notifyButton)
    }

    /**
     * Example: true shows no_products_found, and false shows save_search_message.
     */
    fun setEmptyState(isEmpty: Boolean) =
        message.setText(if (isEmpty) R.string.no_products_found else R.string.save_search_message)

    fun setOnNotifyClickListener(listener: () -> Unit) = notifyButton.setOnClickListener { listener() }
}

/** "Results for" the search's query. */
class SearchHeaderView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun bind(activity: Activity, query: String?) {
        // Hidden when the query is null or empty.
        visibility = if (query.isNullOrEmpty()) View.GONE else View.VISIBLE
        text = activity.getString(R.string.results_for, query)
    }
}

/** A placeholder that pulses while the first page loads. */
class ShimmerLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * Fades the whole layout from full opacity to 30% over 800 ms and back again, repeating until
     * stopShimmer is called.
     */
    fun startShimmer() = startAnimation(AlphaAnimation(1f, 0.3f).apply {
        duration = 800
        repeatMode = Animation.REVERSE
        repeatCount = Animation.INFINITE
    })

    /**
     * clearAnimation cancels the repeating fade.
     */
    fun stopShimmer() = clearAnimation()
}

/** A progress indicator, spinning while a page loads. */
class LoadingView(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs) {
    fun setLoadingState(loading: Boolean) {
        // Indeterminate mode animates the spinner; false switches the bar back to showing
        // determinate progress.
        isIndeterminate = loading
    }
}
