package com.lanrania.module_custom.ui

import android.view.View
import android.widget.Toast
import com.lanrania.module_custom.ui.document.officeDocumentTimestamp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun OfficeDocumentFragment.refreshDocuments(version: Int) {
    val recentResult = withContext(Dispatchers.IO) {
        loadRecentDocuments(requireContext())
    }
    // Drop stale results: a newer refresh started or the fragment detached during the load.
    if (version != refreshVersion || !isAdded) return

    // Recent files named like a default asset are dropped to avoid duplicates; newest first.
    recentResult.getOrNull()?.let { recentItems ->
        val cleanRecentItems = recentItems
            .filterNot { recent -> defaultAssets.any { it.equals(recent.name, ignoreCase = true) } }
            .sortedByDescending { officeDocumentTimestamp(it.modifyTime) }
        allDocuments = cleanRecentItems + defaultDocumentItems()
    }

    if (recentResult.isFailure) {
        // On failure the previous list is kept, using defaults only when empty.
        if (allDocuments.isEmpty()) {
            allDocuments = defaultDocumentItems()
        }
        Toast.makeText(requireContext(), "最近文档加载失败，已保留本地内容", Toast.LENGTH_SHORT).show()
    }

    binding.progressBar.visibility = View.GONE
    renderDocuments()
    hasCompletedInitialLoad = true
}
