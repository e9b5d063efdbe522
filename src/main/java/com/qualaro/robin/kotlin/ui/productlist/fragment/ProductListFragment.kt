/*
 * Shows a paged two-column product grid for a collection, vendor, search keyword or handle, chosen
 * from the host activity's intent extras or deep-link data. onViewCreated first builds the
 * ViewModel and adapter, then reads the page config, then calls readArguments, which fills the
 * lookup fields, wires the toolbar and bars, and calls fetchProducts. fetchProducts resolves the
 * fetch mode, which also sets searchQuery, asks the ViewModel for posts, and on each callback
 * updates the shimmer, the bars, the title and analytics. A sort choice or a returned filter
 * re-runs fetchProducts with the new sortBy or filter. Tapping a product fetches its full details
 * and opens a variants bottom sheet, and further taps are ignored for one second.
 */
package com.qualaro.robin.kotlin.ui.productlist.fragment

import com.qualaro.robin.R
import factory.ViewModelFactory
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import payload.PayloadHandler
import app.payload.PostsRequest
import com.bumptech.glide.Glide
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import com.hannesdorfmann.adapterdelegates4.paging.PagedListDelegationAdapter
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.Product
import com.qualaro.model.User2
import com.qualaro.robin.activity.FilterActivity
import com.qualaro.robin.activity.HomeActivity
import com.qualaro.robin.activity.SearchActivity
import com.qualaro.robin.kotlin.CrashReporter
import com.qualaro.robin.kotlin.integration.backinstock.VariantsBottomSheetFragment
import com.qualaro.robin.kotlin.ui.productlist.activity.ProductListActivity
import com.qualaro.robin.kotlin.utility.AppUtils
import com.qualaro.robin.kotlin.utility.ColorValidator
import com.qualaro.utils.AnalyticsUtils
import com.qualaro.utils.CartAnalytics
import com.qualaro.utils.ColorUtils
import com.qualaro.utils.NavigationUtils
import com.qualaro.utils.TranslationUtils
import api.ProductParser
import app.text.SearchStrings
import app.viewmodel.PostsViewModel
import analytics.CleverTapHelper
import decoration.GridLineItemDecoration
import delegate.ProductGridDelegate
import delegate.bannerDelegate
import delegate.footerDelegate
import delegate.headerDelegate
import delegate.loaderDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import leaflet.LeafletManager
import listener.BottomSheetStateListener
import org.json.JSONObject
import item.Post
import databinding.FragmentProductListBinding
import listing.ProductListApiType

class ProductListFragment : Fragment(), PayloadHandler {
    /**
     * Set in onCreateView; every method that touches views assumes it has already run.
     */
    lateinit var binding: FragmentProductListBinding
    /**
     * Created in setupRecyclerView, which onViewCreated runs before readArguments, so
     * fetchProducts and the share setup can use it.
     */
    lateinit var viewModel: PostsViewModel
    /**
     * Stays null until setupRecyclerView has a context, so callers use safe calls.
     */
    var adapter: PagedListDelegationAdapter<Post>? = null
        private set
    private var handle: String? = null
    private var vendor: String? = null
    private var collectionName: String? = null
    private var imageUrl: String? = null
    private var rootValue: String? = null
    private var searchString: String? = null
    /**
     * Filled from the arguments and then overwritten with the categoryId of each successful load;
     * when non-empty it wins the fetch-mode choice.
     */
    var collectionId: String? = null
    var title: String? = null

    // Set to true when toolbarTitle extra provided by caller
    var hasCustomTitle: Boolean = false
        private set
    /**
     * JSON text returned by FilterActivity; an empty object is turned into an empty string, and
     * null is sent to the request as an empty string.
     */
    private var filter: String? = null
    /**
     * Starts empty, may take the config default, then the sortParam extra, then the alias of each
     * sort the user chooses.
     */
    private var sortBy: String = AppConstants.EMPTY_STRING
    private var searchQuery: String? = null
    private var hideSearchIcon: Boolean = false
    private var sourceClassName: String = AppConstants.EMPTY_STRING
    private var sortFilterVisible: Boolean = true
    private var savedSearchVisible: Boolean = true
    private var sourceKey = AppConstants.EMPTY_STRING
    private var sourceFallback = sourceKey
    /**
     * Replaced by the source extra; it is compared case-insensitively with "SearchActivity" for
     * the saved-search bar, but exactly in setupFilterBar.
     */
    private var source = sourceFallback
    /**
     * Cleared on each product tap and set again one second later, so repeat taps in that window
     * are ignored.
     */
    private var productClickEnabled = true
    /**
     * Registered as a property initializer, so registration happens before the fragment starts,
     * which the Activity Result API requires. Only RESULT_OK reloads; a cancelled filter screen
     * leaves filter and the list as they were.
     */
    private val filterLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == AppCompatActivity.RESULT_OK) {
            val data: Intent? = result.data
            filter = data?.getStringExtra("filter")
            // An empty JSON object means no filter, so it is sent as an empty string rather than
            // as "{}".
            if (filter == "{}") filter = AppConstants.EMPTY_STRING
            fetchProducts()
        }
    }
    private val diffCallback = ProductDiffCallback()

    /**
     * Resolves the fetch mode from the intent arguments.
     * Sets [searchQuery] as a side-effect; [fetchProducts] reads it.
     * Priority: collectionId → vendor → searchString → handle → default (handle).
     */
    private fun resolveFetchMode(): ProductListApiType = when {
        // Because fetchProducts stores each load's categoryId in collectionId, a later re-fetch
        // can change mode: a keyword search whose load returns categoryId "123" is fetched again
        // by collection id "123" after a sort change.
        !collectionId.isNullOrEmpty() -> {
            searchQuery = collectionId
            ProductListApiType.BY_COLLECTION_ID
        }

        !vendor.isNullOrEmpty() -> {
            searchQuery = vendor
            ProductListApiType.BY_VENDOR
        }

        !searchString.isNullOrEmpty() -> {
            searchQuery = searchString
            ProductListApiType.BY_SEARCH_STRING
        }

        !handle.isNullOrEmpty() -> {
            searchQuery = handle
            ProductListApiType.BY_HANDLE
        }

        else -> {
            // searchQuery keeps its earlier value here, so when nothing is set on the first call
            // it stays null and fetchProducts requests nothing.
            ProductListApiType.BY_HANDLE
        }
    }

    private fun setupHomeIcon() {
        // Works only when the flag is on and the host is a ProductListActivity; the button is
        // hidden when the caller was HomeActivity, but the click handler is set in both cases.
        if (AppConfig.homeIconInSearchResultsPagesEnabled) {
            (activity as? ProductListActivity)?.let { mActivity ->
                if (sourceClassName != "HomeActivity") {
                    mActivity.binding.homeButton.visibility = View.VISIBLE
                } else {
                    mActivity.binding.homeButton.visibility = View.GONE
                }
                mActivity.binding.homeButton.setOnClickListener {
                    openHome(it)
                }
            }
        }
    }

    private fun openHome(view: View) {
        val intent = Intent(activity, HomeActivity::class.java)
        // CLEAR_TOP brings back an existing HomeActivity in the task and finishes the activities
        // above it instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    private fun setupLeafletDevice() {

        activity?.let {
            // With price testing on and a connection, the device is registered when no leaflet
            // device id is stored and synced otherwise; offline, only a connection error is shown.
            if (AppConfig.isPriceTestingEnabled) {
                if (ColorUtils.isConnected(it)) {
                    if (LeafletManager.getLeafletDeviceId(it)
                            .isEmpty()
                    ) {
                        LeafletManager.registerDevice(it)
                    } else {
                        LeafletManager.syncDevice(it)
                    }
                } else {
                    ColorUtils.showConnectionError(
                        it,
                        null,
                        AppConstants.EMPTY_STRING
                    )
                }
            }
        }
    }

    private fun updateSavedSearchBar(isEmpty: Boolean) {
        // The bar appears only when the flag is on and the caller is SearchActivity. With no
        // results it fills the parent with no background; with results it wraps its content with
        // 8dp margins on each side.
        if (AppConfig.savedSearchNotifEnabled && source.equals(
                "SearchActivity",
                ignoreCase = true
            )
        ) {
            binding.savedSearchView.visibility = View.VISIBLE
            binding.savedSearchView.setEmptyState(isEmpty)
            val params: LinearLayout.LayoutParams
            if (isEmpty) {
                // Resource id 0 removes any background, so the empty state draws without the card
                // look.
                binding.savedSearchView.setBackgroundResource(0)
                params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
            } else {
                params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                val margin = ColorUtils.dpToPx(8.0)
                params.setMargins(margin, margin, margin, margin)
            }
            binding.savedSearchView.layoutParams = params

            // The listener is set again on each load. A signed-in user with a searchQuery gets a
            // keyword email request; anyone not signed in gets a login prompt toast.
            binding.savedSearchView.setOnNotifyClickListener {
                if (User2.getCurrentUser() != null) {
                    searchQuery?.let { query ->
                        context?.let {
                            viewModel.sendKeywordEmail(
                                it, query,
                                User2.getCurrentUser().email
                            )
                        }
                    }
                } else {
                    ColorUtils.showToast(
                        context,
                        TranslationUtils.translate(
                            SearchStrings.loginPromptKeywordKey,
                            getString(R.string.pls_register_or_login)
                        )
                    )
                }
            }

        } else {
            binding.savedSearchView.visibility = View.GONE
        }
    }


    private fun setupShareButton() {
        if (AppConfig.shareCollectionEnabled) {

            // fetch collection url
            var collectionUrl = AppConstants.EMPTY_STRING
            // The URL arrives through a callback, and both lambdas capture the same collectionUrl
            // variable, so the share click reads whatever value the callback has stored by then.
            collectionId?.let {
                viewModel.fetchCollectionUrl(
                    it,
                    {
                        collectionUrl = it
                    },
                    {
                        CrashReporter.logException(it, false)
                    })
            }

            // With neither a collection id nor a handle there is nothing to share, so the search
            // button takes the share button's place.
            if (collectionId.isNullOrEmpty() && handle.isNullOrEmpty()) {
                (activity as ProductListActivity).binding.shareButton.visibility = View.GONE
                (activity as ProductListActivity).binding.searchButton.visibility = View.VISIBLE
            } else {
                (activity as ProductListActivity).binding.shareButton.visibility = View.VISIBLE
                (activity as ProductListActivity).binding.searchButton.visibility = View.GONE
            }

            (activity as ProductListActivity).binding.shareButton.setOnClickListener {
                // collectionId wins when it is not null. Otherwise handle "shoes" gives STORE_URL
                // + "/collections/shoes", and with no handle either link is null and no chooser
                // opens.
                val link = if (collectionId != null) {
                    AppConstants.STORE_URL+collectionUrl// construct share link
                } else {
                    handle?.let { handle -> "${AppConstants.STORE_URL}/collections/$handle" }
                }

                link?.let {
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, link)
                    }
                    startActivity(Intent.createChooser(shareIntent, "Share via"))
                }
            }
        }
    }

    private fun setShimmerState(status: Boolean) {
        // Exceptions are printed and swallowed, so a shimmer failure does not interrupt the load
        // callback that calls this.
        try {
            if (status) {
                binding.shimmerLayout.visibility = View.VISIBLE
                binding.shimmerLayout.startShimmer()
            } else {
                binding.shimmerLayout.stopShimmer()
                binding.shimmerLayout.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun setSortFilterState(isVisible: Boolean) {
        // Shown only when both the feature flag and the caller allow it; the view is refreshed
        // before it becomes visible.
        if (AppConfig.sortFilterEnabled && isVisible) {
            binding.sortFilterView.refresh()
            binding.sortFilterView.visibility = View.VISIBLE
        } else {
            binding.sortFilterView.visibility = View.GONE
        }
    }

    private fun setupCartIcon() {
        (activity as ProductListActivity).binding.searchButton.let {
            if (hideSearchIcon) {
                it.visibility = View.GONE
            }
            it.setOnClickListener {
                openSearch(it)
            }
        }

        (activity as ProductListActivity).binding.cartButton.let {
            // A configured toolbar_icon.android_cart_icon URL replaces the cart image through
            // Glide; without it the layout's own icon stays.
            if (AppConfig.addonConfigJson.has("toolbar_icon") && AppConfig.addonConfigJson.getJSONObject(
                    "toolbar_icon"
                )
                    .has("android_cart_icon")
            ) {
                val imageUrl = AppConfig.addonConfigJson.getJSONObject("toolbar_icon")
                    .getString("android_cart_icon")
                Glide.with(it).load(imageUrl).into(it)
            }
        }
    }

    private fun openSearch(view: View) {
        val intent = Intent(activity, SearchActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    private fun readArguments() {
        try {
            // The config default is read first so that a sortParam extra below can override it.
            if (AppConfig.addonConfigJson.has("sort") && AppConfig.addonConfigJson.getJSONObject(
                    "sort"
                )
                    .has("default")
            ) {
                sortBy =
                    AppConfig.addonConfigJson.getJSONObject("sort").getString("default")
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // Deep-link data and plain extras are read in two separate branches; the toolbar setup,
        // the cart icon and the toolbarTitle override happen only in the extras branch. An
        // exception in the second try block is printed and skips the rest, including the fetch.
        activity?.let { mActivity ->
            mActivity.intent?.let { intent ->

                if (intent.hasExtra("source")) {
                    source = intent.getStringExtra("source") ?: AppConstants.EMPTY_STRING
                }
                if (intent.hasExtra("sortParam")) {
                    sortBy = intent.getStringExtra("sortParam") ?: AppConstants.EMPTY_STRING
                }

                if (intent.hasExtra("sourceClassName")) {
                    sourceClassName =
                        intent.getStringExtra("sourceClassName") ?: AppConstants.EMPTY_STRING
                }

                val intentData: Uri? = intent.data
                try {
                    if (intentData != null) {
                        // In a deep link, q makes a keyword search; otherwise name with id makes a
                        // collection lookup; otherwise a handle extra is used. For example,
                        // id=42&name=Shoes gives collectionId 42 and title Shoes.
                        val categoryId: String? = intentData.getQueryParameter("id")
                        this.collectionName = intentData.getQueryParameter("name")
                        if (intentData.getQueryParameter("q") != null) {
                            searchString = intentData.getQueryParameter("q")
                            title = searchString
                        } else if (this.collectionName != null) {
                            // searchString also gets the id, but resolveFetchMode checks
                            // collectionId first, so the collection mode is used.
                            searchString = categoryId
                            this.collectionId = searchString
                            title = this.collectionName
                        } else if (intent.hasExtra("handle")) {
                            handle = intent.getStringExtra("handle")
                            title = handle
                        }

                    } else {
                        // Only the first extra present is used, in this order: keyword,
                        // categoryString, handle, vendor, image_url.
                        if (intent.hasExtra("keyword")) {
                            searchString = intent.getStringExtra("keyword")

                            // The search event is pushed only when both the build constant and the
                            // runtime config enable CleverTap.
                            if (AppConstants.IS_CLEVERTAP_ENABLED && AppConfig.cleverTapEnabled) {
                                searchString?.let {
                                    CleverTapHelper.pushSearchEvent(
                                        context,
                                        CleverTapHelper.searchEventName(),
                                        it
                                    )
                                }
                            }

                        } else if (intent.hasExtra("categoryString")) {
                            searchString = intent.getStringExtra("categoryString")
                            this.collectionId = intent.getStringExtra("categoryId")

                        } else if (intent.hasExtra("handle")) {
                            // collection
                            handle = intent.getStringExtra("handle")
                            title = handle
                            if (intent.hasExtra("rootValue")) {
                                rootValue = intent.getStringExtra("rootValue")
                            }
                        } else if (intent.hasExtra("vendor")) {
                            vendor = intent.getStringExtra("vendor")

                        } else if (intent.hasExtra("image_url")) {
                            imageUrl = intent.getStringExtra("image_url")
                        }
                        // Override title from caller-provided toolbarTitle extra
                        if (!AppUtils.ignoresToolbarTitle(source) && intent.hasExtra("toolbarTitle")) {
                            val customTitle = intent.getStringExtra("toolbarTitle")
                            if (!customTitle.isNullOrEmpty()) {
                                title = customTitle
                                hasCustomTitle = true
                            }
                        }

                        // A null title becomes an empty string so that later title calls always
                        // get a string.
                        if (title == null) {
                            title = AppConstants.EMPTY_STRING
                        }

                        // The toolbar starts with an empty title; fetchProducts sets the real
                        // title after a successful load.
                        ColorUtils.setupToolbar(
                            mActivity as AppCompatActivity,
                            AppConstants.EMPTY_STRING
                        )

                        setupCartIcon()
                    }

                    // These run for both branches, after every lookup field is set, because
                    // setupFilterBar, setupShareButton and fetchProducts all read collectionId and
                    // handle.
                    setupFilterBar()
                    setupShareButton()
                    setupHomeIcon()
                    setupLeafletDevice()

                    fetchProducts() // product listing API
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    private fun setupRecyclerView() {
        // Must run before readArguments; if the fragment has no context, it returns after creating
        // the ViewModel and leaves adapter null.
        viewModel = ViewModelProvider(this, ViewModelFactory()).get(PostsViewModel::class.java)

        if (AppConstants.SYSTEM_BAR_COLOR != null && AppConstants.SYSTEM_BAR_COLOR!!.isNotEmpty()) {
            // parseColor accepts only colour formats Android knows and throws on anything else.
            val color = Color.parseColor(AppConstants.SYSTEM_BAR_COLOR)
            ColorUtils.setSystemBarColor(activity, color, R.id.parent_productList)
        }

        val context = context ?: return

        // setting up the productAdapter for grid view
        val productDelegate = activity?.let {
            // The first argument is read now, before readArguments runs, while both lambdas read
            // collectionId when a cell is tapped. The second lambda reaches onProductClicked only
            // while productClickEnabled is true.
            ProductGridDelegate(
                collectionId ?: AppConstants.EMPTY_STRING,
                { product ->
                    NavigationUtils.openProduct(
                        context, product, AppConstants.EMPTY_STRING,
                        collectionId ?: AppConstants.EMPTY_STRING
                    )
                },
                { product ->
                    if (productClickEnabled)
                        this.onProductClicked(product)
                }
            )
        }
        // Delegates get view types in the order they are added, so the product grid delegate is
        // type 0, the value the span lookup below tests.
        val delegatesManager: AdapterDelegatesManager<List<Post>> = AdapterDelegatesManager<List<Post>>()
            .addDelegate(productDelegate as AdapterDelegate<List<Post>>)
            .addDelegate(bannerDelegate(context))
            .addDelegate(loaderDelegate())
            .addDelegate(headerDelegate(context))
            .addDelegate(footerDelegate())

        adapter = PagedListDelegationAdapter(delegatesManager, diffCallback)
        val layoutManager = GridLayoutManager(context, 2)
        // Type 0 product cells take one of the two spans, so two fit per row; every other row type
        // takes both spans and fills a whole row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val viewType = adapter?.getItemViewType(position)
                return if (viewType != null && viewType == 0) {
                    1
                } else {
                    2
                }
            }
        }
        this.binding.productRecyclerView.layoutManager = layoutManager
        this.binding.productRecyclerView.adapter = adapter

        val pagesJson = AppConstants.DEFAULT_PAGES_JSON
        // Gridlines are added only when show_gridlines is true and gridlines_color is a non-empty,
        // valid hex value.
        if (pagesJson != null && pagesJson.has("search-results-page")) {
            val config = pagesJson.getJSONObject("search-results-page").optJSONObject("config")
            if (config != null) {
                val isGridlineShown = config.optBoolean("show_gridlines")
                if (isGridlineShown) {
                    val color = config.optString("gridlines_color")
                    if (color.isNotEmpty() && ColorValidator.isValidHex(color)) {
                        binding.productRecyclerView.addItemDecoration(
                            GridLineItemDecoration(
                                1,
                                Color.parseColor(color)
                            )
                        )
                    }
                }
            }
        }
    }

    private fun setupFilterBar() {
        // The last setup argument is true only when the source is exactly "SearchActivity". A
        // filter tap opens FilterActivity with the current keyword, and its result comes back
        // through filterLauncher; a sort choice stores the alias and fetches again.
        if (AppConfig.sortFilterEnabled) {
            this.binding.sortFilterView.setup(
                collectionId, handle, source == "SearchActivity"
            )
            this.binding.sortFilterView.setOnFilterClickListener {
                val intent = Intent(activity, FilterActivity::class.java)
                intent.putExtra("keyword", this.searchString)
                filterLauncher.launch(intent)
            }
            this.binding.sortFilterView.refresh()

            this.binding.sortFilterView.setOnSortSelectedListener {
                this.sortBy = it.alias
                fetchProducts()
            }
        }
    }

    private fun readSearchConfig() {
        // Runs before readArguments so that hideSearchIcon is set when setupCartIcon reads it.
        // hideOutOfStock defaults to true and is written into the shared AppConfig rather than
        // into a field of this fragment.
        if (AppConstants.DEFAULT_PAGES_JSON != null) {
            val pageConfig = AppConstants.DEFAULT_PAGES_JSON?.optJSONObject("search-results-page")

            if (pageConfig != null && pageConfig.optJSONObject("config") != null) {
                val config = pageConfig.optJSONObject("config")
                hideSearchIcon = config!!.optBoolean("hideSearchIcon", false)
                AppConfig.hideOutOfStockProducts = config.optBoolean("hideOutOfStock", true)
            }
        }
    }

    fun fetchProducts() {
        // The shimmer starts before the mode is resolved; nothing is requested while searchQuery
        // is null.
        setShimmerState(true)

        val apiType = resolveFetchMode()

        searchQuery?.let {
            viewModel.loadPosts(
                PostsRequest(
                    it,
                    apiType,
                    sortBy,
                    filter ?: AppConstants.EMPTY_STRING,
                    rootValue ?: AppConstants.EMPTY_STRING
                )
            ) { isError, isLoading, isEmpty, collectionTitle, categoryId ->
                if (!isError) {
                    // With no results, the saved-search bar takes its full-screen empty layout and
                    // sort/filter hides. With results, the bar becomes compact, sort/filter shows,
                    // and the search header binds the query.
                    if (isEmpty) {
                        updateSavedSearchBar(true)
                        setSortFilterState(false)
                    } else {
                        updateSavedSearchBar(false)
                        setSortFilterState(true)
                        activity?.let {
                            binding.searchHeaderView.bind(
                                it,
                                searchQuery
                            )
                        }
                    }
                    setShimmerState(false)
                    // A non-empty loaded title replaces the title unless the caller supplied a
                    // toolbarTitle; an empty one keeps the current title.
                    if (collectionTitle.isNotEmpty() && !hasCustomTitle) this.title =
                        collectionTitle
                    // categoryId replaces collectionId on every successful load, so the next
                    // fetch, for example after a sort change, resolves by collection id when it is
                    // non-empty.
                    this.collectionId = categoryId
                    ColorUtils.setToolbarTitle(activity as AppCompatActivity?, title)
                    //event view collection
                    if (apiType != ProductListApiType.BY_SEARCH_STRING) {
                        val props = JSONObject()
                        try {
                            props.put("Name", title)
                        } catch (ex: Exception) {
                            CrashReporter.logException(ex, false)
                            ex.printStackTrace()
                        }
                        AnalyticsUtils.logEvent("view_subcollection", props, context)
                    }

                    // An empty string is sent when collectionId is null.
                    CartAnalytics.trackCollectionView(collectionId ?: "")

                } else setShimmerState(false)
                // Runs after both success and error, so the loading view always follows the
                // callback's isLoading value.
                setLoading(isLoading)
            }

            lifecycleScope.launch {
                // The observer is tied to viewLifecycleOwner, so it stops when the view is
                // destroyed; each list it receives goes to the paged adapter, which diffs it with
                // diffCallback.
                viewModel.getPosts().observe(viewLifecycleOwner) { list ->
                    adapter?.submitList(list)
                }
            }
        }
    }

    override fun handlePayload(
        payload: HashMap<String, String>
    ) {
        // The activity is passed both as the context and as the second argument of processPayload.
        activity?.let { NavigationUtils.processPayload(it, it, payload) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent; the fragment manager attaches the returned root to the
        // container.
        binding = FragmentProductListBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onDestroy() {
        // PUSH_SOURCE is shared state, so it is cleared when this fragment is destroyed.
        AppConstants.PUSH_SOURCE = ""
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Every row is rebound on resume through a coroutine on the main dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            adapter?.notifyDataSetChanged()
        }
        ColorUtils.onScreenResume(
            context,
            activity
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order matters: the ViewModel and adapter first, then the search config that the
        // argument setup reads, then the arguments, which start the first fetch.
        setupRecyclerView()
        readSearchConfig()
        readArguments()
    }

    /**
     * Passes the state to the loading view and also shows or hides it to match.
     */
    fun setLoading(loading: Boolean) {

        binding.loadingView.setLoadingState(loading)

        if (loading) binding.loadingView.visibility =
            View.VISIBLE else binding.loadingView.visibility = View.GONE
    }

    fun onProductClicked(product: Product) {
        // Taps are locked for one second whatever the fetch result, while the progress overlay
        // stays until the fetch returns in either callback.
        productClickEnabled = false
        binding.progressOverlay.visibility = View.VISIBLE
        Handler(Looper.getMainLooper()).postDelayed({ productClickEnabled = true }, 1000)
        val productID: String = product.productID
        viewModel.fetchProductResponse(
            productID,
            { responseBody ->
                val reqObject = JSONObject(responseBody.string())
                val selectedProduct: Product =
                    ProductParser.parseProduct(reqObject, product)
                if (null != selectedProduct.name) {
                    val dialogFragment: DialogFragment? = activity?.let {
                        // Both sheet callbacks rebind every row, so grid cells redraw when the
                        // overlay state changes and when the sheet is removed.
                        VariantsBottomSheetFragment(selectedProduct, it, it,
                            object : BottomSheetStateListener {
                                override fun overlayStateHandler() {
                                    if (adapter != null) {
                                        adapter?.notifyDataSetChanged()
                                    }
                                }

                                override fun bottomSheetStateRemoveHandler() {
                                    if (adapter != null) {
                                        adapter?.notifyDataSetChanged()
                                    }
                                }
                            }
                        )
                    }
                    activity?.supportFragmentManager?.let {
                        if (dialogFragment != null)
                            // The sheet is shown under the tag "search" only when an activity was
                            // present to build it.
                            dialogFragment.show(it, "search")
                    }
                    binding.progressOverlay.visibility = View.GONE
                } else {
                    binding.progressOverlay.visibility = View.GONE
                    ColorUtils.showToast(
                        context,
                        resources.getString(R.string.generic_error_message)
                    )
                }
            },
            {
                // The error callback hides the overlay and shows the same generic message as the
                // null-name case.
                binding.progressOverlay.visibility = View.GONE
                ColorUtils.showToast(context, resources.getString(R.string.generic_error_message))
            }
        )
    }
}
