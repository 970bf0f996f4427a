/*
 * Backs a RecyclerView of office templates. A caller fills it through submitList, either replacing
 * or appending, or empties it with clear, and each row is bound from one OfficeTemplateItem. The
 * row's type label, thumbnail, thumbnail background and extension line all come from templateKind,
 * which maps the item's type string onto TemplateKind, so an unrecognised type changes all four
 * together. Row clicks report the adapter position, which the caller turns back into an item with
 * getItem.
 */
package com.lanrania.module_custom.ui.template

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanrania.module_custom.R
import com.lanrania.module_custom.databinding.ItemOfficeTemplateBinding
import java.util.Locale

class OfficeTemplateAdapter : RecyclerView.Adapter<OfficeTemplateAdapter.TemplateViewHolder>() {

    /**
     * The only store of rows. data below hands out this same list object, typed read-only, so it
     * reflects later changes.
     */
    private val items = mutableListOf<OfficeTemplateItem>()
    private var onItemClick: ((View, Int) -> Unit)? = null

    val data: List<OfficeTemplateItem>
        get() = items

    fun setOnItemClick(listener: (View, Int) -> Unit) {
        onItemClick = listener
    }

    /**
     * Returns null instead of throwing when the position is out of range, such as a click that
     * lands after the list shrank.
     */
    fun getItem(position: Int): OfficeTemplateItem? = items.getOrNull(position)

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun submitList(records: List<OfficeTemplateItem>, append: Boolean) {
        if (append) {
            val start = items.size
            items.addAll(records)
            // For example, 10 rows plus a page of 10 insert positions 10 to 19, so existing rows
            // are not rebound. An empty page notifies a range of 0.
            notifyItemRangeInserted(start, records.size)
        } else {
            items.clear()
            items.addAll(records)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
        val binding = ItemOfficeTemplateBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val holder = TemplateViewHolder(binding)
        // One listener per holder, set when the holder is created. The position is read at click
        // time because the holder is rebound to other rows while scrolling. NO_POSITION, meaning
        // the row was removed or a change is still pending, is ignored.
        binding.root.setOnClickListener { view ->
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                onItemClick?.invoke(view, position)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
        holder.bind(items[position])
    }

    class TemplateViewHolder(
        private val binding: ItemOfficeTemplateBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: OfficeTemplateItem) {
            binding.tvTemplateTitle.text = item.title.orEmpty()
            binding.tvTemplateType.text = templateTypeLabel(item)
            binding.tvTemplateMeta.text = templateMeta(item)
            binding.ivTemplateThumb.setImageResource(templateThumbRes(item))
            binding.thumbFrame.setBackgroundResource(templateThumbBackgroundRes(item))
            binding.root.contentDescription = "${templateTypeLabel(item)}模板 ${item.title.orEmpty()}"
        }
    }
}

/**
 * Keeps each template type's label, extension, thumbnail and background in one place.
 */
private enum class TemplateKind(val label: String, val extension: String, val thumbRes: Int, val backgroundRes: Int) {
    WORD("Word", "docx", R.mipmap.office_v2_file_word, R.drawable.office_ui_icon_blue),
    EXCEL("Excel", "xlsx", R.mipmap.office_v2_file_excel, R.drawable.office_ui_icon_green),
    PPT("PPT", "pptx", R.mipmap.office_v2_file_ppt, R.drawable.office_ui_icon_orange)
}

/**
 * type is "word", "excel" or "ppt"; any other value is shown as Excel, the default template type.
 */
private fun templateKind(item: OfficeTemplateItem): TemplateKind {
    // Trimming and ROOT lowercasing let " Word " match WORD. A null type reaches else and becomes
    // EXCEL.
    return when (item.type?.trim()?.lowercase(Locale.ROOT)) {
        "word" -> TemplateKind.WORD
        "ppt" -> TemplateKind.PPT
        else -> TemplateKind.EXCEL
    }
}

internal fun templateTypeLabel(item: OfficeTemplateItem): String = templateKind(item).label

internal fun templateThumbRes(item: OfficeTemplateItem): Int = templateKind(item).thumbRes

internal fun templateThumbBackgroundRes(item: OfficeTemplateItem): Int = templateKind(item).backgroundRes

/**
 * For example "docx" gives ".docx 模板". Without tpl_type the extension follows the type.
 */
internal fun templateMeta(item: OfficeTemplateItem): String {
    // A tpl_type of ".PPTX" becomes "PPTX" and then ".pptx 模板". A blank one is empty after
    // trimming, so takeIf yields null and the kind's extension is used instead.
    val extension = item.tpl_type?.trim()?.removePrefix(".")?.takeIf { it.isNotEmpty() }
        ?: templateKind(item).extension
    return ".${extension.lowercase(Locale.ROOT)} 模板"
}
