package com.lanrania.module_custom.ui

import android.content.Context
import com.lanrania.module_custom.ui.document.OfficeDocumentUiItem
import java.io.File

private suspend fun OfficeDocumentFragment.downloadDocumentResult(
    appContext: Context,
    item: OfficeDocumentUiItem,
    saveAs: Boolean
): Result<File> {
    // Any exception from the copy becomes a failed Result instead of propagating.
    return runCatching {
        copyAssetToExternal(appContext, item, saveAs)
    }
}
