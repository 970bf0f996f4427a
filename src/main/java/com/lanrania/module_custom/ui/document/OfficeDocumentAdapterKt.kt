@file:JvmName("OfficeDocumentAdapterKt")

package com.lanrania.module_custom.ui.document

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Patterns are tried in order and the first strict match wins. Blank or unmatched input returns 0,
 * which callers treat as "earlier". The local default time zone is used.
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
            // Non-lenient parsing rejects out-of-range fields. parse ignores trailing text, so
            // "yyyy-MM-dd" must stay last or it would drop the time part.
            SimpleDateFormat(pattern, Locale.CHINA).apply {
                isLenient = false
            }.parse(text)?.time
        }.getOrNull()
        if (time != null) return time
    }
    return 0L
}

/**
 * Both calendars should use the same time zone, or the same instant can fall on different days.
 */
internal fun isSameDay(first: Calendar, other: Calendar): Boolean {
    return first.get(Calendar.ERA) == other.get(Calendar.ERA) &&
        first.get(Calendar.YEAR) == other.get(Calendar.YEAR) &&
        first.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR)
}
