/*
 * Parcelable tasks for the loading screen. Each subclass writes its fields in a fixed order and
 * its CREATOR, made by parcelCreator, reads them back in that same order, so the two must change
 * together. New-file, template, cloud-file and imported-file tasks carry only the data their step
 * needs.
 */
package com.lanrania.module_custom.office

import android.os.Parcel
import android.os.Parcelable
import com.lanrania.module_custom.ui.template.OfficeTemplateItem

/**
 * What OfficeLoadingActivity has to do before the editor opens. Each kind has its own CREATOR, so
 * the subclass survives the trip through Intent extras.
 */
sealed class OfficeLoadingTask : Parcelable {
    /**
     * No subclass carries file descriptors, so every one reports 0.
     */
    override fun describeContents(): Int = 0

    data class NewFile(val fileType: String, val fileName: String) : OfficeLoadingTask() {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Two strings in order: fileType, then fileName.
            dest.writeString(fileType)
            dest.writeString(fileName)
        }

        companion object {
            @JvmField
            val CREATOR = parcelCreator { NewFile(it.readString().orEmpty(), it.readString().orEmpty()) }
        }
    }

    data class TemplateFile(val template: OfficeTemplateItem) : OfficeLoadingTask() {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // writeParcelable stores the template's class name before its contents, so reading
            // needs a class loader.
            dest.writeParcelable(template, flags)
        }

        companion object {
            @JvmField
            val CREATOR = parcelCreator {
                // !! throws if the parcel held a null template.
                TemplateFile(it.readParcelable<OfficeTemplateItem>(OfficeTemplateItem::class.java.classLoader)!!)
            }
        }
    }

    data class CloudFile(val fileId: String, val title: String) : OfficeLoadingTask() {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Order is fileId then title; the CREATOR reads them the same way.
            dest.writeString(fileId)
            dest.writeString(title)
        }

        companion object {
            @JvmField
            val CREATOR = parcelCreator { CloudFile(it.readString().orEmpty(), it.readString().orEmpty()) }
        }
    }

    data class ImportedFile(
        val fileName: String,
        val fileType: String,
        val sourceUri: String?,
        val sourcePath: String?,
        val assetName: String?
    ) : OfficeLoadingTask() {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Five strings in this order; the last three may be null.
            dest.writeString(fileName)
            dest.writeString(fileType)
            dest.writeString(sourceUri)
            dest.writeString(sourcePath)
            dest.writeString(assetName)
        }

        companion object {
            @JvmField
            val CREATOR = parcelCreator {
                // The first two default to empty on null, while the three source fields keep null
                // as null.
                ImportedFile(it.readString().orEmpty(), it.readString().orEmpty(), it.readString(), it.readString(), it.readString())
            }
        }
    }
}

/**
 * Builds a Creator from one read function; T is reified so newArray can make a typed array of
 * nulls.
 */
private inline fun <reified T> parcelCreator(crossinline read: (Parcel) -> T): Parcelable.Creator<T> =
    object : Parcelable.Creator<T> {
        override fun createFromParcel(source: Parcel): T = read(source)
        override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
    }
