/*
 * Feeds the home list from a PageKeyedDataSource that fetches numbered pages of widgets and maps
 * each JSON page into widget items. A LivePagedListBuilder, observed on the view's lifecycle,
 * turns those pages into the adapter's list. Each loaded page also stores its scheduled widgets
 * and restarts a single countdown over all of them. When a load fails for want of a storefront
 * token, that load is stored and a token refresh starts. The refresh callback then either
 * invalidates the data source to start over, for the first page, or reruns the stored load, for
 * later pages.
 */
package com.qualaro.robin.kotlin.ui.home.fragment

import ac.RefreshTokenViewModelFactory
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.ListParser
import app.network.ApiClientFactory
import app.repository.HomeRepository
import app.viewmodel.RefreshTokenCallback
import app.viewmodel.RefreshTokenViewModel
import app.viewmodel.WidgetTimerViewModel
import com.qualaro.model.AppConstants
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.data.network.HomeApi
import com.qualaro.robin.kotlin.utility.AppUtils
import com.qualaro.robin.kotlin.utility.HomeWidgetMapper
import com.qualaro.robin.kotlin.utility.WidgetTimer
import org.json.JSONObject
import se.HomeItem as WidgetItem

/**
 * The store's home page: the widgets of its pages, each page loaded as the list nears its end,
 * and a countdown that shows and hides the scheduled ones as their times pass.
 */
class HomeFragment : Fragment() {

    /**
     * Created with the fragment rather than its view, so the adapter outlives onDestroyView and is
     * attached to each new RecyclerView.
     */
    private val homeAdapter = HomeAdapter()
    /**
     * Lazy, so the Retrofit service is created only when the first page is requested.
     */
    private val repository by lazy { HomeRepository.create(ApiClientFactory.retrofit.create(HomeApi::class.java)) }
    /**
     * Lazy because requireContext only works once the fragment is attached.
     */
    private val refreshTokenViewModel by lazy { ViewModelProvider(this, RefreshTokenViewModelFactory(requireContext()))[RefreshTokenViewModel::class.java] }
    private val widgetTimerViewModel by lazy { ViewModelProvider(this)[WidgetTimerViewModel::class.java] }
    /**
     * The data source the factory made most recently. Invalidating it makes the paged list build a
     * fresh one that loads from page 1.
     */
    private var dataSource: DataSource<Int, WidgetItem>? = null
    /**
     * At most one countdown runs at a time, because scheduleTimers cancels the old one before it
     * starts another.
     */
    private var scheduleCountDownTimer: CountDownTimer? = null
    /**
     * Holds the scheduled widgets of every page loaded since the view was last created.
     */
    private val timedWidgets = ArrayList<WidgetItem>()

    /** The page load that failed for want of a storefront token, run again once one is fetched. */
    private var resumeLoad: (() -> Unit)? = null

    fun homeAdapter(): HomeAdapter = homeAdapter

    fun scheduleCountDownTimer(): CountDownTimer? = scheduleCountDownTimer

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Cleared because the fragment instance, and this list with it, survives view recreation,
        // such as the detach and attach in refreshOnLogout.
        timedWidgets.clear()
        view.findViewById<RecyclerView>(R.id.home_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = homeAdapter
        }
        val factory = object : DataSource.Factory<Int, WidgetItem>() {
            // Records each new data source so that reloadAfterTokenRefresh can invalidate the
            // current one.
            override fun create(): DataSource<Int, WidgetItem> = HomeDataSource().also { dataSource = it }
        }
        // Asks for pages of 5 with placeholders off and a prefetch distance of 1, so binding the
        // last loaded widget starts the load of the next page.
        val config = PagedList.Config.Builder().setPageSize(5).setPrefetchDistance(1).setEnablePlaceholders(false).build()
        @Suppress("UNCHECKED_CAST")
        LivePagedListBuilder(factory, config).build()
            .observe(viewLifecycleOwner, HomeFragmentObserver(HomeFragmentSubmitListFunction(this) as (Any?) -> Unit?))
    }

    override fun onDestroyView() {
        // Stops the ticks once the view is gone; a new countdown is started when the next page
        // loads.
        scheduleCountDownTimer?.cancel()
        super.onDestroyView()
    }

    /** Loads the home page again from its first page. */
    fun reloadAfterTokenRefresh() {
        // Invalidation makes LivePagedListBuilder call the factory for a new HomeDataSource, which
        // runs loadInitial for page 1. While no data source exists yet, the call does nothing.
        dataSource?.invalidate()
    }

    /** Loads the page that failed again. */
    fun resumeAfterTokenRefresh() {
        // Does nothing when no load has failed for want of a token.
        resumeLoad?.invoke()
    }

    /** Redraws the page for a signed-out customer after a logout from the account tab. */
    fun refreshOnLogout(context: Context) {
        // Returns early when the fragment is not attached, because parentFragmentManager would
        // throw.
        if (!isAdded) return
        // commitNow runs each transaction at once, so the view is torn down before the attach runs
        // onViewCreated again and builds a new paged list from page 1.
        parentFragmentManager.beginTransaction().detach(this).commitNow()
        parentFragmentManager.beginTransaction().attach(this).commitNow()
    }

    /** The store's home pages, numbered from 1 as the backend serves them. */
    private inner class HomeDataSource : PageKeyedDataSource<Int, WidgetItem>() {
        /**
         * The first page has no previous key, and its next key comes from the hasNextPage flag.
         */
        override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, WidgetItem>) =
            load(1, HomeFragmentFirstPageRefreshCallback(this@HomeFragment)) { items, next -> callback.onResult(items, null, next) }

        /**
         * params.key is the next page number that the previous load handed on.
         */
        override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, WidgetItem>) =
            load(params.key, HomeFragmentNextPageRefreshCallback(this@HomeFragment)) { items, next -> callback.onResult(items, next) }

        /**
         * Left empty because paging starts at page 1 and loadInitial passes null as the previous
         * key, so there is never an earlier page to load.
         */
        override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, WidgetItem>) {}
    }

    /**
     * Loads [page] and hands on its widgets with the number of the next page, null after the last.
     * A page refused for want of a storefront token fetches one and goes on through [onRefresh].
     */
    private fun load(page: Int, onRefresh: RefreshTokenCallback, onPage: (List<WidgetItem>, Int?) -> Unit) {
        // execute takes the error handler first and the success handler second.
        repository.getStoreDetailsPage(AppConstants.APP_ID, page).execute({ error ->
            if (AppUtils.helpers.isStorefrontUnauthorized(error)) {
                // Keeps a retry of this exact page with its callbacks. Only the most recent failed
                // load is kept.
                resumeLoad = { load(page, onRefresh, onPage) }
                // onRefresh decides what a new token does: the first-page callback invalidates the
                // data source, and the next-page callback reruns resumeLoad.
                refreshTokenViewModel.refreshToken(onRefresh)
            } else HomeFragmentErrorHandler(error)
        }) { body ->
            val data = JSONObject(body.string()).getJSONObject("data")
            val items = HomeWidgetMapper.buildHomeWidgets(requireContext(), ListParser.parseHomePage(data))
            // Example: page 2 with hasNextPage true hands on 3. A missing or false flag hands on
            // null, which ends paging.
            onPage(items, if (data.optBoolean("hasNextPage")) page + 1 else null)
            // Timers are scheduled only after the page has been handed to the list.
            scheduleTimers(items)
        }
    }

    /**
     * Stores the timers of the page's scheduled widgets and counts down, with those of the pages
     * before, until the last of their times has passed.
     */
    private fun scheduleTimers(items: List<WidgetItem>) {
        // A widget counts as scheduled when it has a start time, an end time or both.
        val timed = items.map { it.widgetData }.filter { it.widgetStarttime.isNotEmpty() || it.widgetEndtime.isNotEmpty() }
        // A page with no scheduled widgets leaves the running countdown untouched.
        if (timed.isEmpty()) return
        timed.forEach {
            // The stored value is the end time when there is one, otherwise the start time.
            widgetTimerViewModel.insert(app.entity.WidgetTimer(appId = AppConstants.APP_ID, timerId = it.widgetId, name = it.addonName,
                type = it.widgetType, value = it.widgetEndtime.ifEmpty { it.widgetStarttime }))
        }
        // Keeps the whole widget items, not only their data, so the countdown can act on the rows.
        timedWidgets.addAll(items.filter { it.widgetData in timed })
        // Example: widgets with 30000 and 90000 ms left across two pages give a single 90000 ms
        // countdown.
        val count = timedWidgets.maxOf { WidgetTimer().remainingMillis(it.widgetData.widgetStarttime, it.widgetData.widgetEndtime) }
        scheduleCountDownTimer?.cancel()
        // The timer gets a copy, so pages loaded later do not change the list that the running
        // timer holds.
        scheduleCountDownTimer = HomeFragmentCountDownTimer(timedWidgets.toList(), this, count).start()
    }
}
