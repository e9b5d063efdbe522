/*
 * Drives EndlessScrollListener through a real RecyclerView and records every page request as a
 * (page, total) pair. The RecyclerView holds 100-pixel rows in a 500-pixel viewport. Scroll
 * distances are chosen so that a request fires only near the end of the list and is not repeated
 * while that page is outstanding. After the adapter grows by a page, a request fires again, with
 * the next page number and the larger total.
 */
package com.qualaro.robin.kotlin.utility

import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EndlessScrollListenerTest {

    /**
     * Every row is 100 by 100 pixels, so each 100 pixels scrolled moves exactly one row; count is
     * a var so the test can add a page of rows.
     */
    private class RowAdapter(var count: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(View(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(100, 100)
            }) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        override fun getItemCount() = count
    }

    @Test
    fun asksForTheNextPageNearTheEndAndNotAgainWhileLoading() {
        val context = RuntimeEnvironment.getApplication()
        val layoutManager = LinearLayoutManager(context)
        val adapter = RowAdapter(12)
        val recyclerView = RecyclerView(context).apply {
            this.layoutManager = layoutManager
            this.adapter = adapter
        }
        val pages = mutableListOf<Pair<Int, Int>>()
        // The callback's third argument is not used; only the page number and the item count at
        // request time are kept.
        recyclerView.addOnScrollListener(EndlessScrollListener(layoutManager) { page, total, _ -> pages += page to total })
        // Nothing attaches the view to a window, so it is measured and laid out by hand; this must
        // be repeated after the adapter grows, or the new rows would never be laid out.
        fun layOut() {
            recyclerView.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
            recyclerView.layout(0, 0, 100, 500)
        }
        layOut()

        recyclerView.scrollBy(0, 300) // rows 3..7 shown: 7 + 5 is not past 12
        assertEquals(emptyList<Pair<Int, Int>>(), pages)
        recyclerView.scrollBy(0, 100) // row 8 shown: the end is near
        assertEquals(listOf(2 to 12), pages)
        recyclerView.scrollBy(0, 100) // still loading: no second request
        assertEquals(1, pages.size)

        // Growing from 12 to 24 rows and reporting the insert is how the test delivers page 2; the
        // listener sees the larger item count on its next scroll.
        adapter.count = 24
        adapter.notifyItemRangeInserted(12, 12)
        layOut()
        recyclerView.scrollBy(0, 100) // the page arrived, far from the new end
        assertEquals(1, pages.size)
        // A 1000-pixel scroll reaches the new end, so page 3 is requested with 24 as the total.
        recyclerView.scrollBy(0, 1000)
        assertEquals(listOf(2 to 12, 3 to 24), pages)
    }
}
