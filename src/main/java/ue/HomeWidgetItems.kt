/*
 * Types the home page's rows by widget kind. Each concrete class only names a kind, and any list
 * or product data it needs comes in through the constructor. Entry-based rows share EntryListItem
 * and product rows share ProductListItem; the remaining rows carry only their widget, which
 * HomeItem holds for every row. Code that renders rows tells the kinds apart by class.
 */
package ue

import com.qualaro.model.DynamicObject
import com.qualaro.model.Product
import com.qualaro.model.Widget
import se.HomeItem
import section.ProductSection

/** A widget that lists entries (images, links, categories), each a name and where it leads. */
abstract class EntryListItem(val entries: List<DynamicObject>, widget: Widget) : HomeItem(widget)

/** A widget of products, with the titled section they make. */
abstract class ProductListItem(val products: List<Product>, val sections: List<ProductSection>, widget: Widget) : HomeItem(widget)

/**
 * The image and link kinds differ only by class and carry the same entry list.
 */
class ImageSliderItem(entries: List<DynamicObject>, widget: Widget) : EntryListItem(entries, widget)
class ImageRowItem(entries: List<DynamicObject>, widget: Widget) : EntryListItem(entries, widget)
class ImageGridItem(entries: List<DynamicObject>, widget: Widget) : EntryListItem(entries, widget)
class ImageGalleryItem(entries: List<DynamicObject>, widget: Widget) : EntryListItem(entries, widget)
class LinkListItem(entries: List<DynamicObject>, widget: Widget) : EntryListItem(entries, widget)
/**
 * Categories are kept in their own field, apart from the entries passed to the base class.
 */
class CategoryListItem(val categories: List<DynamicObject>, entries: List<DynamicObject>, widget: Widget) : EntryListItem(entries, widget)
/**
 * Grid and carousel differ only by class and carry the same products and sections.
 */
class ProductGridItem(products: List<Product>, sections: List<ProductSection>, widget: Widget) : ProductListItem(products, sections, widget)
class ProductCarouselItem(products: List<Product>, sections: List<ProductSection>, widget: Widget) : ProductListItem(products, sections, widget)
/**
 * The video is carried as its own object next to the widget.
 */
class VideoWidgetItem(val video: DynamicObject, widget: Widget) : HomeItem(widget)
/**
 * These rows need nothing beyond the widget itself.
 */
class CarouselItem(widget: Widget) : HomeItem(widget)
class TextItem(widget: Widget) : HomeItem(widget)
class ProductBannerItem(widget: Widget) : HomeItem(widget)
class BannerItem(widget: Widget) : HomeItem(widget)
class SearchBarItem(widget: Widget) : HomeItem(widget)
class SectionTitleItem(widget: Widget) : HomeItem(widget)
