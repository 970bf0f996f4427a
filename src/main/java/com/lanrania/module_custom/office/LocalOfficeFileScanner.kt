/*
 * Lists office documents on shared storage by walking its directory tree, and reports storage
 * access through PermissionRequester.
 */
package com.lanrania.module_custom.office

import android.content.Context
import android.os.Environment
import com.lanrania.permission.PermissionRequester
import java.io.File
import java.util.Locale

/**
 * Finds office documents in shared storage. Hidden folders and the apps' private Android/data and
 * Android/obb folders are not entered.
 */
object LocalOfficeFileScanner {
    /**
     * Compared against the lowercased extension, so REPORT.PDF matches while a file with no
     * extension does not.
     */
    private val extensions = setOf("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf")

    fun hasStorageAccess(context: Context): Boolean = PermissionRequester.hasAccess(context)

    @Suppress("UNUSED_PARAMETER")
    fun scan(context: Context): List<LocalOfficeFile> {
        val root = Environment.getExternalStorageDirectory()
        val skipped = setOf(File(root, "Android/data"), File(root, "Android/obb"))
        // The walk is eager: toList reads the whole tree on the calling thread before returning,
        // and results come in top-down walk order, unsorted.
        return root.walkTopDown()
            .onEnter { it == root || (!it.name.startsWith(".") && it !in skipped) }
            .filter { it.isFile && it.extension.lowercase(Locale.ROOT) in extensions }
            .map { LocalOfficeFile(it.name, it.length(), it.lastModified(), path = it.absolutePath) }
            .toList()
    }
}
