/*
 * A RecyclerView row that shows a title and a value in two text views. createViewHolder looks up
 * both views by ID and wraps them in a binding. bindViewHolder fills in the texts and picks the
 * background from the row's position, so only the last row gets rounded.
 */
package com.lorretec.device

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.oh.app.R

class KeyValueItem(private val title: String?, private val value: String) : BaseItem() {

    override val layoutRes: Int
        get() = R.layout.wifi_detail_wifi_detail_sub_item

    /**
     * id tracks which lookup is running, so the exception names the view that is missing. For
     * example, if tv_key is found but tv_value is not, the message names tv_value.
     */
    override fun createViewHolder(view: View, adapter: ItemAdapter<*>): RecyclerView.ViewHolder {
        var id = R.id.tv_key
        val tvKey = ViewBindings.findChildViewById<TextView>(view, R.id.tv_key)
        if (tvKey != null) {
            id = R.id.tv_value
            val tvValue = ViewBindings.findChildViewById<TextView>(view, R.id.tv_value)
            if (tvValue != null) {
                return KeyValueViewHolder(KeyValueBinding(view as LinearLayout, tvKey, tvValue), adapter)
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    override fun bindViewHolder(
        adapter: ItemAdapter<*>,
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        // The cast throws ClassCastException if the adapter hands over any other holder type.
        holder as KeyValueViewHolder
        holder.binding.tvKey.text = title
        holder.binding.tvValue.text = value

        // Only the last row gets the rounded bottom, where the card ends; with 5 items that is
        // position 4. The else branch resets recycled holders.
        if (position == adapter.itemCount - 1) {
            holder.binding.root.setBackgroundResource(R.drawable.shape_card_bg_bottom_rounded)
            // Setting the same layout params again makes the view request a new layout after its
            // background changes.
            holder.binding.root.layoutParams = holder.binding.root.layoutParams
        } else {
            holder.binding.root.setBackgroundResource(com.oh.app.common.R.color.white_100)
            holder.binding.root.layoutParams = holder.binding.root.layoutParams
        }
    }

    /**
     * All instances share one hash, and equals is identity, so hashed collections keep each
     * instance distinct while putting them in the same bucket.
     */
    override fun hashCode(): Int {
        return KeyValueItem::class.java.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return this === other
    }

    class KeyValueViewHolder(val binding: KeyValueBinding, adapter: ItemAdapter<*>) : SimpleViewHolder(
        binding.root, adapter, false
    )
}
