/*
 * Keeps a flat list of rows to show, built by walking the given items depth first and descending
 * into each expanded Expandable. Toggling a row splices its children in or out right after it and
 * sends range notifications, while updateItems rebuilds the whole list and redraws everything.
 * View types come from the items themselves.
 */
package com.lorretec.device

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows [BaseItem]s, each followed by its rows while it is an expanded [Expandable]. Each item
 * creates and binds its own view holder.
 */
class ItemAdapter<T : BaseItem>(items: List<T>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val shown = ArrayList<BaseItem>()

    init {
        flatten(items)
    }

    fun updateItems(items: List<T>, animate: Boolean) {
        shown.clear()
        flatten(items)
        notifyDataSetChanged()
    }

    private fun flatten(items: List<BaseItem>) {
        for (item in items) {
            shown.add(item)
            if (item is Expandable && item.isExpanded) {
                flatten(item.items)
            }
        }
    }

    fun toggleExpansion(position: Int) {
        val item = shown[position] as Expandable
        item.isExpanded = !item.isExpanded
        if (item.isExpanded) {
            // Example: expanding the row at 3 with 4 children puts them at 4 to 7 and moves every
            // later row down by 4.
            shown.addAll(position + 1, item.items)
            notifyItemRangeInserted(position + 1, item.items.size)
        } else {
            // Removes items.size rows after the toggled one, the same count that expanding
            // inserted.
            shown.subList(position + 1, position + 1 + item.items.size).clear()
            notifyItemRangeRemoved(position + 1, item.items.size)
        }
    }

    override fun getItemCount(): Int = shown.size

    override fun getItemViewType(position: Int): Int = shown[position].itemType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val item = shown.first { it.itemType == viewType }
        val view = LayoutInflater.from(parent.context).inflate(item.layoutRes, parent, false)
        return item.createViewHolder(view, this)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The plain bind passes an empty payload list, so items handle both bind paths in one
        // method.
        onBindViewHolder(holder, position, emptyList())
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        shown[position].bindViewHolder(this, holder, position, payloads)
    }
}

typealias ModuleAdapter<T> = ItemAdapter<T>
