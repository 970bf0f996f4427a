/*
 * Lists office documents in a RecyclerView, with an icon set chosen by type, a name, a subtitle of
 * time and size, and a timeline header. Each row's group comes from parsing modifyTime with
 * officeDocumentTimestamp and comparing calendar days with isSameDay. bind shows a header only
 * where the group differs from the previous item in currentList, so a group split across two runs
 * gets two headers. Taps on the row and on the more button go to the two callbacks.
 */
package com.lanrania.module_custom.ui.document

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.lanrania.module_custom.R
import com.lanrania.module_custom.databinding.ItemOfficeDocumentFileBinding
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class OfficeDocumentAdapter(
    private val onOpen: (OfficeDocumentUiItem) -> Unit,
    private val onMore: (OfficeDocumentUiItem) -> Unit
) : ListAdapter<OfficeDocumentUiItem, OfficeDocumentAdapter.DocumentViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
        val binding = ItemOfficeDocumentFileBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return DocumentViewHolder(binding)
    }

    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
        holder.bind(getItem(position), position)
    }

    // A row's header depends on the row before it, which the diff does not compare, so every row
    // is rebound once a new list is in place.
    override fun onCurrentListChanged(
        previousList: List<OfficeDocumentUiItem>,
        currentList: List<OfficeDocumentUiItem>
    ) {
        notifyItemRangeChanged(0, currentList.size)
    }

    inner class DocumentViewHolder(
        private val binding: ItemOfficeDocumentFileBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: OfficeDocumentUiItem, position: Int) {
            binding.ivFileIcon.setImageResource(getIconRes(item))
            binding.ivFileIcon.setBackgroundResource(getIconBackgroundRes(item))
            binding.ivFileIcon.setColorFilter(
                ContextCompat.getColor(binding.root.context, getIconColorRes(item))
            )

            // At position 0, getOrNull(-1) gives null and the position check shows the header
            // anyway. For example, two consecutive rows from yesterday show the header only above
            // the first.
            val group = getTimelineGroup(item)
            val previousGroup = currentList.getOrNull(position - 1)?.let { getTimelineGroup(it) }
            val sameGroupAsPrevious = position != 0 && previousGroup == group
            binding.tvTimelineGroup.visibility = if (sameGroupAsPrevious) View.GONE else View.VISIBLE
            binding.tvTimelineGroup.text = group

            binding.tvFileName.text = item.name
            binding.tvFileTime.text = getSubtitle(item)
            // Listeners are reset on every bind, so a recycled holder reports the item it now
            // shows.
            binding.root.setOnClickListener { onOpen(item) }
            binding.btnMore.setOnClickListener { onMore(item) }
        }
    }

    private fun getIconRes(item: OfficeDocumentUiItem): Int {
        return when (item.type) {
            OfficeDocumentType.WORD -> R.mipmap.office_v2_file_word
            OfficeDocumentType.EXCEL -> R.mipmap.office_v2_file_excel
            OfficeDocumentType.PPT -> R.mipmap.office_v2_file_ppt
            OfficeDocumentType.PDF -> R.mipmap.office_v2_file_pdf
            OfficeDocumentType.OTHER -> R.mipmap.office_v2_file_other
        }
    }

    private fun getIconColorRes(item: OfficeDocumentUiItem): Int {
        return when (item.type) {
            OfficeDocumentType.WORD -> R.color.office_type_word
            OfficeDocumentType.EXCEL -> R.color.office_type_excel
            OfficeDocumentType.PPT -> R.color.office_type_ppt
            OfficeDocumentType.PDF -> R.color.office_type_pdf
            OfficeDocumentType.OTHER -> R.color.office_type_other
        }
    }

    private fun getIconBackgroundRes(item: OfficeDocumentUiItem): Int {
        return when (item.type) {
            OfficeDocumentType.WORD -> R.drawable.office_ui_icon_blue
            OfficeDocumentType.EXCEL -> R.drawable.office_ui_icon_green
            OfficeDocumentType.PPT -> R.drawable.office_ui_icon_orange
            OfficeDocumentType.PDF -> R.drawable.office_ui_icon_red
            OfficeDocumentType.OTHER -> R.drawable.office_ui_icon_violet
        }
    }

    /**
     * Default items form their own group whatever their time. Unparseable times give 0 and land in
     * the earlier group, as does any day other than today or yesterday, future days included.
     */
    private fun getTimelineGroup(item: OfficeDocumentUiItem): String {
        if (item.isDefault) return "默认示例"
        val fileTime = officeDocumentTimestamp(item.modifyTime)
        if (fileTime <= 0L) return "更早"

        val today = Calendar.getInstance()
        // Calendar carries the subtraction across month and year boundaries.
        val yesterday = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, -1)
        }
        val fileCalendar = Calendar.getInstance().apply {
            timeInMillis = fileTime
        }
        return when {
            isSameDay(today, fileCalendar) -> "今天"
            isSameDay(yesterday, fileCalendar) -> "昨天"
            else -> "更早"
        }
    }

    private fun getSubtitle(item: OfficeDocumentUiItem): String {
        // Size is appended only when positive, so a zero-size file shows the time alone.
        val time = item.modifyTime.ifBlank { if (item.isDefault) "默认文档" else "最近编辑" }
        val size = if (item.size > 0L) " · ${formatSize(item.size)}" else ""
        return time + size
    }

    /**
     * Uses 1024-based units and switches to MB at 1024 KB. For example, 512 bytes shows as 0.5 KB,
     * 1536 bytes as 1.5 KB, and 1572864 bytes (1536 KB) as 1.5 MB.
     */
    private fun formatSize(size: Long): String {
        val kb = size / 1024.0
        if (kb < 1024) return DecimalFormat("0.#").format(kb) + " KB"
        return DecimalFormat("0.##").format(kb / 1024.0) + " MB"
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<OfficeDocumentUiItem>() {
            override fun areItemsTheSame(
                oldItem: OfficeDocumentUiItem,
                newItem: OfficeDocumentUiItem
            ): Boolean {
                // Matching by id makes a changed item an in-place update rather than a removal
                // plus an insert.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: OfficeDocumentUiItem,
                newItem: OfficeDocumentUiItem
            ): Boolean {
                return oldItem == newItem
            }
        }
    }
}

/**
 * Returns the first successful parse as epoch milliseconds in the device's time zone, or 0 for
 * blank or unparseable text. Strict parsing rejects out-of-range fields. The date-only pattern
 * comes last because parse accepts a matching prefix, and trying it first would drop the time of
 * day.
 */
fun officeDocumentTimestamp(value: String): Long {
    val text = value.trim()
    if (text.isBlank()) return 0L
    val formats = listOf(
        "yyyy-MM-dd HH:mm:ss",
        "yyyy-MM-dd HH:mm",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy/MM/dd HH:mm:ss",
        "yyyy-MM-dd"
    )
    for (pattern in formats) {
        val time = runCatching {
            SimpleDateFormat(pattern, Locale.CHINA).apply {
                isLenient = false
            }.parse(text)?.time
        }.getOrNull()
        if (time != null) return time
    }
    return 0L
}

internal fun isSameDay(first: Calendar, other: Calendar): Boolean {
    // Day of year repeats every year, so era and year must match too.
    return first.get(Calendar.ERA) == other.get(Calendar.ERA) &&
        first.get(Calendar.YEAR) == other.get(Calendar.YEAR) &&
        first.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR)
}
