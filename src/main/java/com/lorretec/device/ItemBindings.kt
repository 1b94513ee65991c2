/*
 * Declares the row aliases and the holder classes of the list rows. Each binding class gathers the
 * views of one row layout, and CleanItemBinding.bind looks them up by id in an inflated row.
 * CleanViewHolder pairs that binding with its adapter, so binding a row later needs no new
 * lookups.
 */
package com.lorretec.device

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.oh.app.R
import com.oh.app.view.ThreeStateView

/** Runs when a row is clicked. */
typealias ItemAction = () -> Unit

/** A row of the wifi card. */
typealias WifiItem = KeyValueItem

/** The views of wifi_detail_wifi_detail_sub_item. */
class KeyValueBinding(val root: LinearLayout, val tvKey: TextView, val tvValue: TextView)

/** The views of wifi_detail_wifi_security_item. */
class WifiSecurityBinding(val root: LinearLayout, val ivToggle: ImageView, val tvSecurity: TextView)

/** The views of photo_clean_common_item. */
class CleanItemBinding(
    val root: View,
    val tvTitle: TextView,
    val extraView: View,
    val tvCount: TextView,
    val optionView: ThreeStateView,
    val indicatorView: View
) {
    companion object {
        /**
         * Each lookup ends in !!, so a row layout lacking any of these ids throws
         * NullPointerException here.
         */
        fun bind(view: View): CleanItemBinding = CleanItemBinding(
            view,
            view.findViewById<TextView>(R.id.tv_title)!!,
            view.findViewById<View>(R.id.extra_view)!!,
            view.findViewById<TextView>(R.id.tv_count)!!,
            view.findViewById<ThreeStateView>(R.id.option_view)!!,
            view.findViewById<View>(R.id.indicator_view)!!
        )
    }
}

class CleanViewHolder(val binding: CleanItemBinding, adapter: ItemAdapter<*>) :
    SimpleViewHolder(binding.root, adapter, false)
