/*
 * Five broad document kinds: WORD, EXCEL, PPT, PDF, and OTHER for the rest.
 */
package com.lanrania.module_custom.office

enum class OfficeFileKind { WORD, EXCEL, PPT, PDF, OTHER }
