package com.lanrania.module_custom.ui

/**
 * Implemented by the activity that hosts the main tabs, so a tab page can switch to the template
 * tab with a doc type selected (Word 0, Excel 1, PPT 2).
 */
interface MainTabHost {
    fun switchToTemplateTab(docType: Int)
}
