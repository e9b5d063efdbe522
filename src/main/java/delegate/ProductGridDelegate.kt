/*
 * Adapter delegates for a product list mixing ProductPost grid cells with full-width RowPost rows.
 * A delegates manager asks each delegate's isForViewType and then uses the matching one to create
 * and bind views. The product delegate passes taps to the onOpen and onAdd lambdas. The row
 * delegates show a RowPost's text in a plain TextView.
 */
package delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.qualaro.model.Product
import com.qualaro.robin.R
import com.qualaro.utils.PriceFormatter
import item.Post
import item.ProductPost
import item.RowPost

/** A product's grid cell of the collection [collectionId]: a tap opens it, its button adds it. */
class ProductGridDelegate(
    val collectionId: String,
    private val onOpen: (Product) -> Unit,
    private val onAdd: (Product) -> Unit,
) : AdapterDelegate<List<Post>>() {

    /**
     * Claims only ProductPost items. The cast in onBindViewHolder depends on this.
     */
    override fun isForViewType(items: List<Post>, position: Int) = items[position] is ProductPost

    /**
     * The holder has no fields, so the child views are found again on every bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_product_grid, parent, false)) {}

    override fun onBindViewHolder(items: List<Post>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        // The cast is only reached for positions that isForViewType accepted.
        val product = (items[position] as ProductPost).product
        holder.itemView.findViewById<TextView>(R.id.product_name).text = product.name
        holder.itemView.findViewById<TextView>(R.id.product_price).text = PriceFormatter.format(product.sellingPrice)
        // Listeners are set on every bind, so a recycled cell always calls back with the product
        // it now shows.
        holder.itemView.setOnClickListener { onOpen(product) }
        holder.itemView.findViewById<TextView>(R.id.add_button).setOnClickListener { onAdd(product) }
    }
}

/**
 * One factory serves all four row kinds. The safe cast makes any non-RowPost item, or a RowPost of
 * another kind, report false.
 */
private fun rowDelegate(kind: RowPost.Kind) = object : AdapterDelegate<List<Post>>() {
    override fun isForViewType(items: List<Post>, position: Int) = (items[position] as? RowPost)?.kind == kind

    // The TextView is built in code with no layout params, so the RecyclerView's layout manager
    // gives it default ones.
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(TextView(parent.context)) {}

    override fun onBindViewHolder(items: List<Post>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        (holder.itemView as TextView).text = (items[position] as RowPost).text
    }
}

/**
 * The four factories differ only in the Kind they pass.
 */
fun bannerDelegate(context: Context) = rowDelegate(RowPost.Kind.BANNER)
fun loaderDelegate() = rowDelegate(RowPost.Kind.LOADER)
fun headerDelegate(context: Context) = rowDelegate(RowPost.Kind.HEADER)
fun footerDelegate() = rowDelegate(RowPost.Kind.FOOTER)
