/*
 * Reads a whole asset file as UTF-8 text, returning null if opening or reading fails.
 */
package com.lanrania.lib_base.utils

import android.content.Context

object AssetsUtils {

    fun readText(context: Context, fileName: String): String? = runCatching {
        context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
    }.getOrNull()
}
