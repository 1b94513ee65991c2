/*
 * Defines the row model of ItemAdapter: a BaseItem supplies a layout, a view type and the code
 * that creates and binds its holder. An Expandable row carries child rows that the adapter splices
 * in or out, and BaseViewHolder lets the row's own view trigger that splice.
 */
package com.lorretec.device

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of an [ItemAdapter]: it names its layout and creates and binds its own view holder.
 */
abstract class BaseItem {

    abstract val layoutRes: Int

    /** Items of one type share a layout, so the layout is the type unless an item says otherwise. */
    open val itemType: Int
        get() = layoutRes

    /**
     * The adapter calls this on the first shown item of a view type and reuses the holder for
     * every item of that type, so it must not depend on this item's data.
     */
    abstract fun createViewHolder(view: View, adapter: ItemAdapter<*>): RecyclerView.ViewHolder

    abstract fun bindViewHolder(
        adapter: ItemAdapter<*>,
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: List<Any>
    )
}

/** A row that holds rows of its own, shown below it while it is expanded. */
interface Expandable {
    val items: List<BaseItem>
    var isExpanded: Boolean
}

open class SimpleViewHolder(view: View, val adapter: ItemAdapter<*>, val stickyHeader: Boolean) :
    RecyclerView.ViewHolder(view)

/** The holder of an [Expandable] row. */
open class BaseViewHolder(view: View, adapter: ItemAdapter<*>) : SimpleViewHolder(view, adapter, false) {

    /** Flips the row's isExpanded and removes or inserts its rows below it. */
    fun toggleExpansion() {
        // The position is read at click time, so the toggle acts on the row's current place after
        // earlier inserts or removes.
        adapter.toggleExpansion(bindingAdapterPosition)
    }
}
