/*
 * A clickable photo-clean row that shows a title and a count formatted through a string resource.
 * On every bind it hides the extra, option and indicator views and runs onClick when tapped.
 */
package com.lorretec.device

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R

internal class PhotoCleanItem(
    private val context: Context, private val title: String?, private val onClick: ItemAction
) : BaseItem() {

    /**
     * Read only at bind time, so a new count shows once the row is rebound.
     */
    var count = 0

    override val layoutRes: Int
        get() = R.layout.photo_clean_common_item

    override fun createViewHolder(view: View, adapter: ItemAdapter<*>): RecyclerView.ViewHolder {
        return CleanViewHolder(CleanItemBinding.bind(view), adapter)
    }

    override fun bindViewHolder(
        adapter: ItemAdapter<*>,
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        holder as CleanViewHolder
        holder.binding.tvTitle.text = title
        holder.binding.extraView.visibility = View.GONE
        holder.binding.tvCount.text = context.getString(R.string.photo_clean_unit, count)
        holder.binding.optionView.visibility = View.GONE
        holder.binding.indicatorView.visibility = View.GONE
        // The listener is replaced on each bind, so a recycled holder runs this item's action.
        holder.binding.root.setOnClickListener {
            onClick()
        }
    }

    /**
     * The identity hash matches identity equals.
     */
    override fun hashCode(): Int {
        return System.identityHashCode(this)
    }

    override fun equals(other: Any?): Boolean {
        return this === other
    }
}
