/*
 * Adapter whose rows are VB bindings built by the constructor's inflate function. Callers set bind
 * and click blocks, then pass data to submitList. bindAdapter finds VB's static inflate by
 * reflection, runs the caller's setup block on the new adapter, then installs a layout manager and
 * the adapter on the RecyclerView.
 */
package com.lanrania.lib_base.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class ViewBindAdapter<T, VB : ViewBinding>(
    private val inflate: (LayoutInflater, ViewGroup, Boolean) -> VB
) : RecyclerView.Adapter<ViewBindAdapter.BindingHolder<VB>>() {

    class BindingHolder<VB : ViewBinding>(val binding: VB) : RecyclerView.ViewHolder(binding.root)

    /**
     * Read once, by bindAdapter, right after its setup block; setting it later does not change the
     * RecyclerView.
     */
    var layoutManger: RecyclerView.LayoutManager? = null

    private var items: List<T> = emptyList()
    private var bindView: ((holder: VB, data: T, pos: Int) -> Unit)? = null
    private var itemClick: ((view: View, data: T, pos: Int) -> Unit)? = null

    fun onBindView(block: (holder: VB, data: T, pos: Int) -> Unit) {
        bindView = block
    }

    fun onItemClick(block: (view: View, data: T, pos: Int) -> Unit) {
        itemClick = block
    }

    @SuppressLint("NotifyDataSetChanged")
    fun submitList(list: List<T>) {
        // toList copies the list, so later changes to the caller's list do not reach the rows
        // until the next submitList.
        items = list.toList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingHolder<VB> =
        BindingHolder(inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: BindingHolder<VB>, position: Int) {
        val data = items[position]
        bindView?.invoke(holder.binding, data, position)
        // Set again on every bind, so the listener reports the item and position of the row's
        // latest bind.
        holder.itemView.setOnClickListener { view -> itemClick?.invoke(view, data, position) }
    }
}

/**
 * Each item's binding is created through the static inflate(LayoutInflater, ViewGroup, boolean)
 * of the binding class VB. Without a layoutManger the RecyclerView keeps its own, or gets a
 * vertical LinearLayoutManager.
 */
@Suppress("UNCHECKED_CAST")
inline fun <T, reified VB : ViewBinding> RecyclerView.bindAdapter(
    block: ViewBindAdapter<T, VB>.() -> Unit
): ViewBindAdapter<T, VB> {
    // getMethod throws NoSuchMethodException if VB has no public inflate(LayoutInflater,
    // ViewGroup, boolean).
    val inflateMethod = VB::class.java.getMethod(
        "inflate",
        LayoutInflater::class.java,
        ViewGroup::class.java,
        Boolean::class.javaPrimitiveType
    )
    val bindAdapter = ViewBindAdapter<T, VB> { inflater, parent, attach ->
        inflateMethod.invoke(null, inflater, parent, attach) as VB
    }
    // Runs before the layout manager is chosen, so a layoutManger set inside the block takes
    // effect.
    bindAdapter.block()
    layoutManager = bindAdapter.layoutManger ?: layoutManager ?: LinearLayoutManager(context)
    adapter = bindAdapter
    return bindAdapter
}
