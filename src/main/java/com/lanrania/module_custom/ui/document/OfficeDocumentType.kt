/*
 * Five document kinds for the documents tab: WORD, EXCEL, PPT, PDF, OTHER.
 */
package com.lanrania.module_custom.ui.document

enum class OfficeDocumentType { WORD, EXCEL, PPT, PDF, OTHER }
