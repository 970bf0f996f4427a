package com.lanrania.module_custom.ui.template

import android.os.Parcel
import android.os.Parcelable

/** Envelope of the template endpoints; code 10000 means success. */
data class OfficeTemplateResponse<T>(val code: Int = 0, val msg: String? = null, val data: T? = null)

/** type is "word", "excel" or "ppt"; tpl_type the extension "docx", "xlsx" or "pptx". */
data class OfficeTemplateItem(
    val id: String?,
    val title: String?,
    val type: String?,
    val tpl_type: String?,
    val fileUrl: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(type)
        dest.writeString(tpl_type)
        dest.writeString(fileUrl)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OfficeTemplateItem> {
            override fun createFromParcel(source: Parcel): OfficeTemplateItem = OfficeTemplateItem(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString()
            )

            override fun newArray(size: Int): Array<OfficeTemplateItem?> = arrayOfNulls(size)
        }
    }
}

data class OfficeTemplateCategory(val id: Int = 0, val title: String = "")

/** Both lists are indexed by doc type: 0 Word, 1 Excel, 2 PPT. */
data class OfficeTemplateConfig(
    val hot: List<List<String?>?>? = null,
    val category: List<List<OfficeTemplateCategory>?>? = null
)

data class OfficeTemplatePage(
    val records: List<OfficeTemplateItem>? = null,
    val total: Int? = null,
    val current: Int? = null
) {
    /** Without a total (or page number) a full page is taken to mean more may follow. */
    fun hasNextPage(pageSize: Int): Boolean {
        if (total == null || current == null) return records.orEmpty().size == pageSize
        return current * pageSize < total
    }
}
