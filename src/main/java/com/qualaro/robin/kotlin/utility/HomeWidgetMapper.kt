/*
 * Turns server JSON into display items for two screens. buildSearchItems handles a search or
 * collection response, and only when the store platform is Shopify. On the first page it may
 * prepend a collection image and a description, gated by the "search-results-page" config in the
 * default pages JSON. It then adds one product item per parsed product, or a load-more or
 * empty-state item when there are none. buildHomeWidgets walks the home page's widgets in order,
 * skips hidden ones and, by the numeric addOnType, builds one item per widget, parsing its
 * dataJSONArray into DynamicObject lists or product sections. Neither method keeps state between
 * calls; both read global settings from AppConstants, AppConfig and FlagStore.
 */
package com.qualaro.robin.kotlin.utility

import android.content.Context
import flags.FlagStore
import api.ProductParser
import bd.CollectionDescriptionItem
import bd.CollectionImageItem
import bd.EmptyStateItem
import bd.LoadMoreItem
import bd.ProductItem
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.HomePage
import com.qualaro.model.DynamicObject
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.utils.TranslationUtils
import org.json.JSONObject
import item.Post
import se.HomeItem
import ue.BannerItem
import ue.CarouselItem
import ue.CategoryListItem
import ue.ImageGalleryItem
import ue.ImageGridItem
import ue.ImageRowItem
import ue.ImageSliderItem
import ue.LinkListItem
import ue.ProductBannerItem
import ue.ProductCarouselItem
import ue.ProductGridItem
import ue.SearchBarItem
import ue.SectionTitleItem
import ue.TextItem
import ue.VideoWidgetItem
import section.ProductSection
import java.util.Locale

/**
 * Maps the widgets of a [HomePage] to a flat list of [HomeItem]s and builds
 * the item list for search-result pages.
 */
class HomeWidgetMapper {

    companion object {
        /**
         * Returns the items plus a flag that is true only when the empty-state item was added. For
         * any platform other than Shopify nothing is parsed, and the result is an empty list with
         * false.
         */
        fun buildSearchItems(resJson: JSONObject, isFirstPage: Boolean, totalCount: Int): Pair<List<Post>, Boolean> {
            val pages = mutableListOf<Post>()
            var noProducts = false
            if (AppConstants.STORE_PLATFORM == "Shopify") {
                // Header items are added only for the first page, so later pages append products
                // without repeating the collection image or description. When the default pages
                // JSON has no "search-results-page" config object, no header items are added.
                if (isFirstPage) {
                    val defaultPage: JSONObject? = AppConstants.DEFAULT_PAGES_JSON.optJSONObject("search-results-page")
                    // Both display flags default to false when absent. An empty collection_image
                    // or collection_description adds no item; optString returns an empty string
                    // for a missing key. The image item object is created before that check but is
                    // only added when the URL is non-empty.
                    defaultPage?.optJSONObject("config")?.let { config: JSONObject ->
                        if (config.optBoolean("show_collection_image", false)) {
                            val collectionImage: String = resJson.optString("collection_image")
                            val imageItem = CollectionImageItem()
                            if (collectionImage.isNotEmpty()) {
                                imageItem.collectionImageUrl = collectionImage
                                pages.add(imageItem)
                            }
                        }
                        if (config.optBoolean("show_collection_description", false)) {
                            val desc: String = resJson.optString("collection_description")
                            if (desc.isNotEmpty()) {
                                val descriptionItem = CollectionDescriptionItem()
                                descriptionItem.collectionDescription = desc
                                pages.add(descriptionItem)
                            }
                        }
                    }
                }
                val products = ProductParser.parseShopifyProducts(resJson)
                // Exactly one of three outcomes applies. Parsed products become ProductItems in
                // parsed order. With no products but hasNextPage true, a single LoadMoreItem lets
                // paging continue. With no products, no next page and totalCount 0, an
                // EmptyStateItem is added and noProducts becomes true. For example, an empty page
                // with hasNextPage false and totalCount 5 adds nothing and returns false.
                if (products.isNotEmpty()) products.forEach {
                    val productItem = ProductItem()
                    productItem.product = it
                    pages.add(productItem)
                }
                else if (resJson.optBoolean("hasNextPage", false)) pages.add(LoadMoreItem())
                else if (totalCount == 0 && !resJson.optBoolean("hasNextPage", false)) { pages.add(EmptyStateItem()); noProducts = true }
                // Runs after the items are built, whichever branch above was taken, and receives
                // the whole response.
                ProductParser.cacheProducts(resJson)
            }
            return Pair(pages, noProducts)
        }


        /**
         * Converts the visible widgets of a [HomePage] into a flat list of [HomeItem]s.
         */
        fun buildHomeWidgets(context: Context, homePage: HomePage): List<HomeItem> {
            // The result follows widgetList order with at most one item per widget; a null
            // widgetList gives an empty list.
            val pages = mutableListOf<HomeItem>()
            homePage.widgetList?.let { widgetList ->
                for (index in widgetList.indices) {
                    val widget = widgetList[index]

                    // Hidden widgets add nothing. In the when below the first matching addOnType
                    // wins, and a visible widget whose addOnType matches no branch is dropped
                    // without error.
                    if (widget.isShow) {
                        when {

                            // ─────────────────────────────────────────────────────
                            // IMAGE SLIDER
                            // ─────────────────────────────────────────────────────
                            widget.addOnType == 7 -> {
                                // Branches that read dataJSONArray need it non-null, or the !!
                                // throws, and every element must be a JSONObject, or the cast
                                // throws. This branch, like the grid and gallery branches, has no
                                // per-entry catch, so one bad entry throws out of
                                // buildHomeWidgets.
                                val list = ArrayList<DynamicObject>()
                                for (j in 0 until widget.dataJSONArray!!.length()) {
                                    val jsonObject = widget.dataJSONArray[j] as JSONObject
                                    val dynamicObject = DynamicObject()
                                    dynamicObject.name = TranslationUtils.nameOf(jsonObject)
                                    if (jsonObject.has("imageUrl")) dynamicObject.imageUrl = jsonObject.getString("imageUrl")
                                    if (jsonObject.has("aspectRatio")) dynamicObject.aspectRatio = jsonObject.getDouble("aspectRatio")
                                    // With multi-language on, an "images" entry for the current
                                    // language code that has aspect_ratio replaces the top-level
                                    // aspectRatio. For example, images {"fr": {"aspect_ratio":
                                    // 0.5}} with aspectRatio 2.0 and language "fr" gives 0.5. If
                                    // "fr" is missing from images, the 2.0 set above stays.
                                    // Otherwise the top-level value is written again.
                                    if (AppConfig.multiLanguageEnabled && jsonObject.has("images")) {
                                        val obj = jsonObject.getJSONObject("images")
                                        if (obj.has(TranslationUtils.currentLanguageCode())) {
                                            if (obj.getJSONObject(TranslationUtils.currentLanguageCode()).has("aspect_ratio"))
                                                dynamicObject.aspectRatio = obj.getJSONObject(TranslationUtils.currentLanguageCode()).getDouble("aspect_ratio")
                                            else if (jsonObject.has("aspectRatio"))
                                                dynamicObject.aspectRatio = jsonObject.getDouble("aspectRatio")
                                        }
                                    } else if (jsonObject.has("aspectRatio")) {
                                        dynamicObject.aspectRatio =jsonObject.getDouble("aspectRatio")
                                    }
                                    // type, value, translate_key and overlay_strings are copied
                                    // only when present, so absent keys leave those fields as
                                    // DynamicObject initializes them.
                                    if (jsonObject.has("type")) dynamicObject.type = jsonObject.getString("type")
                                    if (jsonObject.has("value")) dynamicObject.value = jsonObject.getString("value")
                                    if (jsonObject.has("translate_key")) dynamicObject.translateKey = jsonObject.getString("translate_key")
                                    if (jsonObject.has("overlay_strings")) dynamicObject.overlayString = jsonObject.getJSONArray("overlay_strings")
                                    list.add(dynamicObject)
                                }
                                pages.add(ImageSliderItem(list, widget))
                            }

                            // ─────────────────────────────────────────────────────
                            // IMAGE ROW
                            // ─────────────────────────────────────────────────────
                            widget.addOnType == 6 -> {
                                val list = ArrayList<DynamicObject>()
                                for (j in 0 until widget.dataJSONArray!!.length()) {
                                    // Unlike the slider, each entry is parsed inside its own try,
                                    // so an entry that fails is logged and skipped while the rest
                                    // are kept. Missing strings fall back to
                                    // AppConstants.EMPTY_STRING and a missing aspect ratio to 1.0.
                                    try {
                                        val jsonObject = widget.dataJSONArray[j] as JSONObject
                                        val dynamicObject = DynamicObject()
                                        dynamicObject.name = TranslationUtils.nameOf(jsonObject)
                                        dynamicObject.imageUrl = jsonObject.optString("imageUrl", AppConstants.EMPTY_STRING)
                                        dynamicObject.value = jsonObject.optString("value", AppConstants.EMPTY_STRING)
                                        dynamicObject.type = jsonObject.optString("type", AppConstants.EMPTY_STRING)
                                        if (jsonObject.has("overlay_strings")) dynamicObject.overlayString = jsonObject.getJSONArray("overlay_strings")
                                        dynamicObject.aspectRatio = jsonObject.optDouble("aspectRatio", 1.0)
                                        list.add(dynamicObject)
                                    } catch (e: Exception) {
                                        MyApplicationKt.logThrowable(e, false); e.printStackTrace()
                                    }
                                }
                                pages.add(ImageRowItem(list, widget))
                            }

                            // ─────────────────────────────────────────────────────
                            // IMAGE GRID
                            // ─────────────────────────────────────────────────────
                            widget.addOnType == 12 -> {
                                val list = ArrayList<DynamicObject>()
                                for (j in 0 until widget.dataJSONArray!!.length()) {
                                    val jsonObject = widget.dataJSONArray[j] as JSONObject
                                    val dynamicObject = DynamicObject()
                                    dynamicObject.name = TranslationUtils.nameOf(jsonObject)
                                    // imageUrl is required here: getString throws when it is
                                    // absent, and with no catch in this branch the whole build
                                    // fails. type and value fall back to EMPTY_STRING, and no
                                    // aspect ratio is read.
                                    dynamicObject.imageUrl = jsonObject.getString("imageUrl")
                                    dynamicObject.type = jsonObject.optString("type", AppConstants.EMPTY_STRING)
                                    dynamicObject.value = jsonObject.optString("value", AppConstants.EMPTY_STRING)
                                    if (jsonObject.has("overlay_strings")) dynamicObject.overlayString = jsonObject.getJSONArray("overlay_strings")
                                    list.add(dynamicObject)
                                }
                                pages.add(ImageGridItem(list, widget))
                            }

                            // ─────────────────────────────────────────────────────
                            // CAROUSEL
                            // ─────────────────────────────────────────────────────
                            widget.addOnType == 9 -> {
                                // This branch passes the widget on as is and reads none of its
                                // dataJSONArray here. The text (16), product banner (21), banner
                                // (22), search bar (13) and section title (15) branches do the
                                // same.
                                pages.add(CarouselItem(widget))
                            }

                            // ─────────────────────────────────────────────────────
                            // VIDEO
                            // ─────────────────────────────────────────────────────
                            widget.addOnType == 19 -> {
                                // One DynamicObject is reused for every entry, so each entry
                                // overwrites the previous one and the last entry wins. Fields set
                                // only when present, videoUrl and overlay_strings, can survive
                                // from an earlier entry. For example, a first entry with videoUrl
                                // "a" and a second without one yield the second entry's name,
                                // value and type with videoUrl "a". An empty array still adds a
                                // VideoWidgetItem with a fresh object.
                                val dynamicObject = DynamicObject()
                                val arrLength = widget.dataJSONArray!!.length()
                                for (j in 0 until arrLength) {
                                    try {
                                        val jsonObject = widget.dataJSONArray!![j] as JSONObject
                                        dynamicObject.jsonObject = jsonObject
                                        dynamicObject.name = TranslationUtils.nameOf(jsonObject)
                                        if (jsonObject.has("videoUrl")) dynamicObject.videoUrl = jsonObject.getString("videoUrl")
                                        dynamicObject.value = jsonObject.optString("value", AppConstants.EMPTY_STRING)
                                        dynamicObject.type = jsonObject.optString("type", AppConstants.EMPTY_STRING)
                                        // getDouble throws when aspectRatio is missing or not
                                        // convertible to a number. The catch then keeps what this
                                        // entry already wrote (jsonObject, name, videoUrl, value,
                                        // type) but not its overlay strings, and the loop moves
                                        // on.
                                        dynamicObject.aspectRatio = jsonObject.getDouble("aspectRatio")
                                        if (jsonObject.has("overlay_strings")) dynamicObject.overlayString = jsonObject.getJSONArray("overlay_strings")
                                    } catch (e: Exception) { MyApplicationKt.logException(e, true) }
                                }
                                pages.add(VideoWidgetItem(dynamicObject, widget))
                            }

                            // ─────────────────────────────────────────────────────
                            // TEXT
                            // ─────────────────────────────────────────────────────
                            widget.addOnType == 16 -> {
                                pages.add(TextItem(widget))
                            }

                            // ─────────────────────────────────────────────────────
                            // PRODUCT GRID
                            // ─────────────────────────────────────────────────────
                            widget.addOnType == 2 -> {
                                // A ProductSection is made only when at least one product was
                                // parsed. With none, the grid item gets an empty product list and
                                // no sections, and widget.title is never read.
                                val products = ProductParser.parseProductArray(widget.dataJSONArray!!)
                                val productSections = ArrayList<ProductSection>()
                                if (products.isNotEmpty()) {
                                    productSections.add(
                                        ProductSection(
                                            widget.title!!.let {
                                                // The section title uses the translation of
                                                // translate_key, with name as the fallback, when
                                                // both keys exist; with only name it uses name
                                                // itself, and otherwise an empty string.
                                                // widget.title must be non-null when products exist,
                                                // or the !! throws.
                                                if (it.has("name") && it.has("translate_key")) TranslationUtils.translate(
                                                    it.getString("translate_key"), it.getString("name")
                                                ) else if (it.has("name")) it.getString("name") else ""
                                            },
                                            products,
                                            widget.sort
                                        )
                                    )
                                }
                                // toList hands the item a new read-only copy of the parsed
                                // products, while the carousel branch below passes the list
                                // itself.
                                pages.add(ProductGridItem(products.toList(), productSections, widget))
                            }

                            // ─────────────────────────────────────────────────────
                            // SINGLE PRODUCT CAROUSEL ITEM
                            // ─────────────────────────────────────────────────────
                            widget.addOnType == 11 -> {
                                val productSections = ArrayList<ProductSection>()
                                // Same rule as the product grid: a section is added only when
                                // products exist, titled from widget.title by translate_key, then
                                // name, then an empty string.
                                val products = ProductParser.parseProductArray(widget.dataJSONArray!!)
                                if (products.isNotEmpty()) {
                                    productSections.add(
                                        ProductSection(
                                            if (widget.title!!.has("name") && widget.title!!.has(
                                                    "translate_key"
                                                )
                                            ) TranslationUtils.translate(
                                                widget.title!!.getString(
                                                    "translate_key"
                                                ), widget.title!!.getString("name")
                                            )
                                            else if (widget.title!!.has("name"))
                                                widget.title!!.getString("name")
                                            else "",
                                            products,
                                            widget.sort
                                        )
                                    )
                                }
                                pages.add(
                                    ProductCarouselItem(
                                        products,
                                        productSections,
                                        widget
                                    )
                                )
                            }

                            // ─────────────────────────────────────────────────────
                            // PRODUCT BANNER
                            // ─────────────────────────────────────────────────────
                            widget.addOnType == 21 -> {
                               pages.add(ProductBannerItem(widget))
                            }

                            // ─────────────────────────────────────────────────────
                            // BANNER
                            // ─────────────────────────────────────────────────────
                            widget.addOnType == 22 -> {
                                pages.add(BannerItem(widget))
                            }

                            // ─────────────────────────────────────────────────────
                            // IMAGE GALLERY
                            // ─────────────────────────────────────────────────────
                            widget.addOnType == 1 -> {
                                // Parsed like the image grid: imageUrl is required, and a missing
                                // one throws out of the method. value and type default to
                                // EMPTY_STRING, and no aspect ratio is read.
                                val list = ArrayList<DynamicObject>()
                                for (j in 0 until widget.dataJSONArray!!.length()) {
                                    val jsonObject = widget.dataJSONArray[j] as JSONObject
                                    val dynamicObject = DynamicObject()
                                    dynamicObject.name = TranslationUtils.nameOf(jsonObject)
                                    dynamicObject.imageUrl = jsonObject.getString("imageUrl")
                                    dynamicObject.value = jsonObject.optString("value", AppConstants.EMPTY_STRING)
                                    dynamicObject.type = jsonObject.optString("type", AppConstants.EMPTY_STRING)
                                    if (jsonObject.has("overlay_strings")) dynamicObject.overlayString = jsonObject.getJSONArray("overlay_strings")
                                    list.add(dynamicObject)
                                }
                                pages.add(ImageGalleryItem(list, widget))
                            }

                            // ─────────────────────────────────────────────────────
                            // LINK LIST
                            // ─────────────────────────────────────────────────────
                            widget.addOnType == 10 -> {
                                val list = ArrayList<DynamicObject>()
                                val arrLength = widget.dataJSONArray!!.length()
                                for (j in 0 until arrLength) {
                                    try {
                                        val jsonObject = widget.dataJSONArray[j] as JSONObject
                                        val dynamicObject = DynamicObject()
                                        dynamicObject.name = TranslationUtils.nameOf(jsonObject)
                                        // For type "url" in any case, with appendLanguageCode on,
                                        // "lang=" and the selected language are appended after "?",
                                        // or "&" when the value has a query already. For example,
                                        // "/pages/faq" becomes "/pages/faq?lang=fr" when the stored
                                        // language is "fr". A missing "type" throws and the entry
                                        // is skipped.
                                        dynamicObject.value = if (jsonObject.getString("type").lowercase(Locale.ROOT) == "url" && AppConfig.appendLanguageCode) {
                                            jsonObject.optString("value", AppConstants.EMPTY_STRING).let { url -> url + (if (url.contains("?")) "&lang=" else "?lang=") } + FlagStore.read("selected_language")
                                        } else {
                                            jsonObject.optString("value", AppConstants.EMPTY_STRING)
                                        }
                                        dynamicObject.type = jsonObject.getString("type")
                                        // imageUrl and config are copied only when present. type
                                        // is stored exactly as given, so the case-insensitive
                                        // "url" match above does not change its case.
                                        if (jsonObject.has("imageUrl")) dynamicObject.imageUrl = jsonObject.getString("imageUrl")
                                        if (jsonObject.has("config")) dynamicObject.config = jsonObject.getJSONObject("config")
                                        list.add(dynamicObject)
                                    } catch (e: Exception) {
                                       MyApplicationKt.logThrowable(e, false)
                                        e.printStackTrace()
                                    }
                                }
                                pages.add(LinkListItem(list, widget))
                            }

                            // ─────────────────────────────────────────────────────
                            // SEARCH BAR
                            // ─────────────────────────────────────────────────────
                            widget.addOnType == 13 -> {
                                pages.add(SearchBarItem(widget))
                            }

                            // ─────────────────────────────────────────────────────
                            // SECTION TITLE
                            // ─────────────────────────────────────────────────────
                            widget.addOnType == 15 -> {
                                pages.add(SectionTitleItem(widget))
                            }

                            // ─────────────────────────────────────────────────────
                            // CATEGORY LIST
                            // ─────────────────────────────────────────────────────
                            widget.addOnType == 17 -> {
                                // Unlike the other branches, the entries come from
                                // AppConfig.categories rather than the widget's data; it must be
                                // non-null when this widget is shown, or the !! throws. Each
                                // category's name, type and value are copied in order, and the
                                // item gets both the original list and the copies.
                                val data = AppConfig.categories
                                val categoryList = ArrayList<DynamicObject>()
                                for (j in data!!.indices) {
                                    val dynamicObject = DynamicObject()
                                    dynamicObject.name = data[j].name
                                    dynamicObject.type = data[j].type
                                    dynamicObject.value = data[j].value
                                    categoryList.add(dynamicObject)
                                }
                                pages.add(CategoryListItem(data, categoryList, widget))
                            }
                        }
                    }
                }
            }
            return pages
        }
    }
}
