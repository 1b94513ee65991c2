/*
 * An expandable header row for Wi-Fi security that owns a list of WifiItem children and starts out
 * expanded. Tapping the row or its arrow calls refreshArrow. refreshArrow runs toggleExpansion,
 * then reads the new isExpanded to pick the arrow icon and background. The label comes from a
 * string resource with one character recolored.
 */
package com.lorretec.device

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.oh.app.R
import com.oh.app.modules.wifimanager.WifiManagerActivity

class WifiSecurityItem(private val context: WifiManagerActivity) : BaseItem(), Expandable {

    override val layoutRes: Int
        get() = R.layout.wifi_detail_wifi_security_item

    /**
     * Returned directly through items, so callers that change items change this row's children.
     */
    private val itemList = arrayListOf<WifiItem>()

    override val items: ArrayList<WifiItem>
        get() = itemList

    override var isExpanded: Boolean = true

    override fun createViewHolder(view: View, adapter: ItemAdapter<*>): RecyclerView.ViewHolder {
        var id = R.id.iv_toggle
        val ivToggle = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_toggle)
        if (ivToggle != null) {
            id = R.id.tv_security
            val tvSecurity = ViewBindings.findChildViewById<TextView>(view, R.id.tv_security)
            if (tvSecurity != null) {
                // id names whichever view was being looked up when the lookup failed.
                return WifiSecurityViewHolder(WifiSecurityBinding(view as LinearLayout, ivToggle, tvSecurity), adapter)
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
        holder as WifiSecurityViewHolder
        // The span from 5 to 6 colors only the character at index 5. The string needs at least 6
        // characters, or setSpan throws IndexOutOfBoundsException.
        val spannable = SpannableString(context.getString(R.string.wifi_manager_safe))
        spannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary_color)), 5, 6,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        holder.binding.tvSecurity.text = spannable
        // The arrow and the whole row both toggle, and both listeners are replaced on each bind so
        // a recycled holder acts on this item.
        holder.binding.ivToggle.setOnClickListener {
            holder.refreshArrow()
        }
        holder.binding.root.setOnClickListener {
            holder.refreshArrow()
        }
    }

    override val itemType: Int
        get() = 0

    /**
     * The hash mixes in isExpanded and itemList, so it changes when the row toggles or its
     * children change. equals stays identity.
     */
    override fun hashCode(): Int {
        val result = (context.hashCode() * 31 + isExpanded.hashCode()) * 31
        return itemList.hashCode() + result
    }

    override fun equals(other: Any?): Boolean {
        return this === other
    }

    inner class WifiSecurityViewHolder(val binding: WifiSecurityBinding, adapter: ItemAdapter<*>) : BaseViewHolder(binding.root, adapter) {

        /**
         * Toggling comes first so the icons match the new state. Expanded shows the up arrow with
         * a top-rounded background, and collapsed shows the down arrow with the full card
         * background.
         */
        fun refreshArrow() {
            toggleExpansion()
            binding.ivToggle.setImageResource(
                if (isExpanded) com.oh.app.common.R.drawable.svg_arrow_up
                else com.oh.app.common.R.drawable.svg_arrow_down
            )
            binding.root.setBackgroundResource(
                if (isExpanded) R.drawable.shape_card_bg_top_rounded
                else R.drawable.shape_card_bg
            )
        }
    }
}
