package live.products

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.qualaro.model.AppConfig
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.robin.kotlin.crashReporter
import com.qualaro.utils.PriceFormatter
import databinding.OptionItemBinding
import livevideo.ProductOption
import com.qualaro.robin.R

/**
 * Single-selection list of product options. A tap reports the option's name, position and
 * quantity, and moves the highlight to that row.
 */
class OptionListAdapter(
    private val mContext: Context,
    private val reservationEnable: Boolean,
    private val onOptionSelected: (optionName: String, position: Int, quantity: Int) -> Unit
): RecyclerView.Adapter<OptionListAdapter.OptionViewHolder>() {
    /**
     * -1 means no selection. setOptions leaves this value unchanged.
     */
    private var selectedPosition: Int  = -1
    private var options: List<ProductOption?> = listOf()

    fun setOptions(options: List<ProductOption?>) {
        this.options = options
        // A full refresh, since the list is replaced wholesale.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
       return options.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder =
        OptionViewHolder(
            OptionItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        try {

            // Highlight selected
            if(selectedPosition == position) {
                // Both branches set every colour because holders are reused; a recycled selected
                // row would otherwise stay black.
                holder.container.setBackgroundColor(ContextCompat.getColor(mContext, R.color.black))
                holder.nameView.setTextColor(ContextCompat.getColor(mContext, R.color.white))
                holder.priceView.setTextColor(ContextCompat.getColor(mContext, R.color.white))
                holder.quantityView.setTextColor(ContextCompat.getColor(mContext, R.color.white))
            }else{
                holder.container.setBackgroundColor(ContextCompat.getColor(mContext, R.color.very_light_grey))
                holder.nameView.setTextColor(ContextCompat.getColor(mContext, R.color.font_color_normal))
                holder.priceView.setTextColor(ContextCompat.getColor(mContext, R.color.font_color_normal))
                holder.quantityView.setTextColor(ContextCompat.getColor(mContext, R.color.font_color_normal))
            }

            // set option name
            holder.nameView.text = options[position]!!.name

            // set option price
            holder.priceView.text = PriceFormatter.format(options[position]!!.price.toFloat())

            // set quantity
            if(options[position]?.inventoryPolicy.equals("continue") || AppConfig.hide_instock_status
            ) {
               // The count is hidden when the option can sell past zero stock ("continue") or when
               // the app hides stock status. equals on a null policy returns false.
               holder.quantityView.visibility = View.INVISIBLE
           }else {
               if (options[position]?.inventoryManagement != null) {
                   // A count is shown only for options whose inventory is managed.
                   holder.quantityView.text = "${options[position]?.quantity} left"
                   holder.quantityView.visibility = View.VISIBLE
               } else {
                   holder.quantityView.visibility = View.INVISIBLE
               }
           }
            // The position is captured at bind time and used to read the option data.
            holder.container.setOnClickListener {
                onOptionClick(holder, position, it)
            }
        } catch (e: Exception) {
            crashReporter.reportException(e, true)
        }
    }

    private fun onOptionClick(
        holder: OptionViewHolder,
        position: Int,
        it: View
    ) {
        // The highlight follows the holder's current adapter position, while the callback below
        // uses the bound position. NO_POSITION (-1) clears the highlight.
        selectedPosition = holder.bindingAdapterPosition
        // Requires a non-null name and quantity. This runs from the click listener, outside the
        // bind's try block.
        onOptionSelected(options[position]!!.name!!, position, options[position]!!.quantity!!)
        // A full refresh, so both the old and the new selected rows are recoloured.
        notifyDataSetChanged()

    }

    class OptionViewHolder(binding: OptionItemBinding) : RecyclerView.ViewHolder(binding.root){
        val container: LinearLayout = binding.llVariantItemView
        val nameView: CustomTextView = binding.tvOptionName
        val priceView: CustomTextView = binding.tvOptionPrice
        val quantityView: CustomTextView = binding.tvOptionQuantity
    }
}
