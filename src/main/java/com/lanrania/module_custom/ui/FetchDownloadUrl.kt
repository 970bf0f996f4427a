package com.lanrania.module_custom.ui

import com.lanrania.module_custom.office.OfficeDemoApi
import com.lanrania.module_custom.ui.document.OfficeDocumentUiItem

private suspend fun fetchDownloadUrl(item: OfficeDocumentUiItem): String? {
    // Versions of zero or below are sent as 1; any failure returns null.
    return runCatching {
        OfficeDemoApi.service.downloadFile(
            item.id,
            item.version.takeIf { it > 0 } ?: 1
        ).data?.downloadUrl
    }.getOrNull()
}
