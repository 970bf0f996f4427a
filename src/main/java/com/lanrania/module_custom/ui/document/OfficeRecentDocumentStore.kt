/*
 * Recent-use list for file ids. markUsed and remove both read the stored array, change it, and
 * write it back whole, and recentIds returns the ids in stored order.
 */
package com.lanrania.module_custom.ui.document

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * Ids of files opened in the editor, newest first, each with the time it was last used. Kept in
 * SharedPreferences as a JSON array of at most MAX_COUNT entries.
 */
object OfficeRecentDocumentStore {
    private const val PREFS_NAME = "office_recent_documents"
    private const val KEY_ENTRIES = "entries"
    private const val MAX_COUNT = 50

    fun markUsed(context: Context, fileId: String) {
        // Puts fileId first with the current time and drops its older entry; marking a in [b, a]
        // gives [a, b].
        write(context, listOf(fileId to System.currentTimeMillis()) + read(context).filterNot { it.first == fileId })
    }

    fun remove(context: Context, id: String) {
        // Removing an id that is not stored writes the list back unchanged.
        write(context, read(context).filterNot { it.first == id })
    }

    fun recentIds(context: Context): List<String> = read(context).map { it.first }

    private fun read(context: Context): List<Pair<String, Long>> {
        val text = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_ENTRIES, null)
            ?: return emptyList()
        // Stored text is parsed as a JSON array; each entry needs an id string and a time number.
        val array = JSONArray(text)
        return (0 until array.length()).map { index ->
            val entry = array.getJSONObject(index)
            entry.getString("id") to entry.getLong("time")
        }
    }

    private fun write(context: Context, entries: List<Pair<String, Long>>) {
        val array = JSONArray()
        // Only the first 50 are kept, so adding a 51st id drops the oldest one.
        entries.take(MAX_COUNT).forEach { (id, time) -> array.put(JSONObject().put("id", id).put("time", time)) }
        // apply saves in the background, while the in-memory preferences already hold the new
        // list.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_ENTRIES, array.toString()).apply()
    }
}
