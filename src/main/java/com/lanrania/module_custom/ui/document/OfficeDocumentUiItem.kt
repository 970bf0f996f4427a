package com.lanrania.module_custom.ui.document

/**
 * One row of the documents tab: a cloud file (id from the server) or a bundled sample (isDefault,
 * id "asset:" plus assetName).
 */
data class OfficeDocumentUiItem(
    val id: String,
    val name: String,
    val type: OfficeDocumentType,
    val size: Long = 0,
    val version: Int = 0,
    val modifyTime: String = "",
    val isDefault: Boolean = false,
    val assetName: String? = null
)
