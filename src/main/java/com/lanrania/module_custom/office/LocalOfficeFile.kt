package com.lanrania.module_custom.office

import android.net.Uri
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One row of the file browser: a file on this device (path or content uri) or a cloud file (id).
 */
data class LocalOfficeFile(
    val name: String,
    val size: Long,
    val modifyTime: Long,
    val path: String? = null,
    val contentUri: Uri? = null,
    val cloudFileId: String? = null,
    val source: OfficeFileSource = OfficeFileSource.LOCAL
) {
    fun formattedModifyTime(): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(modifyTime))
}

enum class OfficeFileSource { LOCAL, CLOUD }
