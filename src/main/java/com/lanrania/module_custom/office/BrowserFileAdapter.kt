/*
 * Shows office files in a RecyclerView list, one row per file. On bind, each row takes its icon
 * image, background and tint colour from the file extension. It also fills in the name and a
 * metadata line with the source, modified time and size, and calls onOpen when the row is tapped.
 * The DiffUtil callback treats two items as the same row only when cloud id, path and content URI
 * all match. It then compares their contents with equals, so submitList redraws only the rows
 * whose data changed.
 */
package com.lanrania.module_custom.office

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.lanrania.module_custom.R
import com.lanrania.module_custom.databinding.ItemOfficeBrowserFileBinding

import java.util.Locale

internal class BrowserFileAdapter(
    private val onOpen: (LocalOfficeFile) -> Unit
) : ListAdapter<LocalOfficeFile, BrowserFileAdapter.FileViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val binding = ItemOfficeBrowserFileBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FileViewHolder(binding, onOpen)
    }

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class FileViewHolder(
        private val binding: ItemOfficeBrowserFileBinding,
        private val onOpen: (LocalOfficeFile) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(file: LocalOfficeFile) {
            // A name with no dot yields an empty extension and falls to the else branch. For
            // "a.b.docx" only the part after the last dot counts, giving "DOCX". Locale.ROOT keeps
            // the uppercasing independent of the device language.
            val ext = file.name.substringAfterLast('.', "").uppercase(Locale.ROOT)
            when (ext) {
                "PDF" -> {
                    binding.tvTypeIcon.setImageResource(R.mipmap.office_v2_file_pdf)
                    binding.tvTypeIcon.setBackgroundResource(R.drawable.office_ui_icon_red)
                }

                "DOC", "DOCX" -> {
                    binding.tvTypeIcon.setImageResource(R.mipmap.office_v2_file_word)
                    binding.tvTypeIcon.setBackgroundResource(R.drawable.office_ui_icon_blue)
                }

                "XLS", "XLSX" -> {
                    binding.tvTypeIcon.setImageResource(R.mipmap.office_v2_file_excel)
                    binding.tvTypeIcon.setBackgroundResource(R.drawable.office_ui_icon_green)
                }

                "PPT", "PPTX" -> {
                    binding.tvTypeIcon.setImageResource(R.mipmap.office_v2_file_ppt)
                    binding.tvTypeIcon.setBackgroundResource(R.drawable.office_ui_icon_orange)
                }

                else -> {
                    binding.tvTypeIcon.setImageResource(R.mipmap.office_v2_file_other)
                    binding.tvTypeIcon.setBackgroundResource(R.drawable.office_ui_icon_violet)
                }
            }
            
            // 设置文件类型图标颜色
            val iconColor = when (ext) {
                "PDF" -> R.color.office_type_pdf
                "DOC", "DOCX" -> R.color.office_type_word
                "XLS", "XLSX" -> R.color.office_type_excel
                "PPT", "PPTX" -> R.color.office_type_ppt
                else -> R.color.office_type_other
            }
            // The colour resource is resolved through the row's context and tints the icon image
            // on top of the background that was set above.
            binding.tvTypeIcon.setColorFilter(ContextCompat.getColor(binding.root.context, iconColor))
            
            binding.tvFileName.text = file.name
            binding.tvFileName.ellipsize = android.text.TextUtils.TruncateAt.END
            // Any source other than CLOUD is labelled local.
            val source = if (file.source == OfficeFileSource.CLOUD) "云端" else "本地"
            binding.tvMeta.text = "$source   ${file.formattedModifyTime()}   ${formatSize(file.size)}"
            // The listener is replaced on every bind because holders are recycled, and this way it
            // always captures the file currently shown.
            binding.root.setOnClickListener { onOpen(file) }
        }

        /**
         * Sizes of zero or below show "--". Smaller sizes show whole kB, so 2048 bytes gives "2
         * kB". From 1024 kB up the size shows as MB with two decimals, so 1536000 bytes gives 1500
         * kB and then "1.46 MB".
         */
        private fun formatSize(size: Long): String {
            if (size <= 0L) return "--"
            val kb = size / 1024.0
            return if (kb < 1024.0) {
                String.format(Locale.CHINA, "%.0f kB", kb)
            } else {
                String.format(Locale.CHINA, "%.2f MB", kb / 1024.0)
            }
        }
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<LocalOfficeFile>() {
            override fun areItemsTheSame(oldItem: LocalOfficeFile, newItem: LocalOfficeFile): Boolean {
                // Kotlin's == treats two null ids, paths or URIs as equal.
                return oldItem.cloudFileId == newItem.cloudFileId &&
                        oldItem.path == newItem.path &&
                        oldItem.contentUri == newItem.contentUri
            }

            override fun areContentsTheSame(oldItem: LocalOfficeFile, newItem: LocalOfficeFile): Boolean {
                // Relies on LocalOfficeFile's equals, so a change to any field it compares causes
                // the row to be rebound.
                return oldItem == newItem
            }
        }
    }
}
