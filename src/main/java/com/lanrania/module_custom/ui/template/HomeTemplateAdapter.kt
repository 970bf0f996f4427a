/*
 * Adapter for the hot-template row on Home. setData replaces the list and redraws all rows; each
 * view holder finds its three views once and fills thumbnail, background, title, meta text and
 * content description from one template. A click reports the clicked view and its current adapter
 * position, which callers turn into a template through getItem.
 */
package com.lanrania.module_custom.ui.template

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrania.module_custom.R

/**
 * The horizontal hot-template row on Home. item_home_template has no binding class, so the views
 * are looked up by id.
 */
class HomeTemplateAdapter : RecyclerView.Adapter<HomeTemplateAdapter.HomeTemplateViewHolder>() {

    private val items = mutableListOf<OfficeTemplateItem>()

    /**
     * Receives the clicked view and the adapter position at the time of the click.
     */
    var onItemClick: ((View, Int) -> Unit)? = null

    /**
     * Returns null for a position outside the list instead of throwing.
     */
    fun getItem(position: Int): OfficeTemplateItem? = items.getOrNull(position)

    fun setData(list: List<OfficeTemplateItem>) {
        items.clear()
        items.addAll(list)
        // Redraws every row, since the old and new lists are not compared.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeTemplateViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_template, parent, false)
        val holder = HomeTemplateViewHolder(view)
        // Set once per holder, so the position is read at click time instead of being captured at
        // creation.
        view.setOnClickListener { clicked ->
            val position = holder.bindingAdapterPosition
            // NO_POSITION means the row is being removed or its position is pending, so the click
            // is ignored.
            if (position != RecyclerView.NO_POSITION) {
                onItemClick?.invoke(clicked, position)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: HomeTemplateViewHolder, position: Int) {
        holder.bind(items[position])
    }

    class HomeTemplateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Properties are non-null, so a missing id in item_home_template throws when the holder is
         * created.
         */
        private val ivThumb: ImageView = itemView.findViewById(R.id.ivHomeTemplateThumb)
        private val tvTitle: TextView = itemView.findViewById(R.id.tvHomeTemplateTitle)
        private val tvMeta: TextView = itemView.findViewById(R.id.tvHomeTemplateMeta)

        fun bind(item: OfficeTemplateItem) {
            ivThumb.setImageResource(templateThumbRes(item))
            ivThumb.setBackgroundResource(templateThumbBackgroundRes(item))
            tvTitle.text = item.title.orEmpty()
            tvMeta.text = templateMeta(item)
            // Screen readers hear the type label, the word for template and the title; a null
            // title is left out.
            itemView.contentDescription = "${templateTypeLabel(item)}模板 ${item.title.orEmpty()}"
        }
    }
}
