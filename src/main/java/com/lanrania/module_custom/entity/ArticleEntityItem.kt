/*
 * Article record: title defaults to empty; content, tutorial and url may be null.
 */
package com.lanrania.module_custom.entity

data class ArticleEntityItem(
    val title: String = "",
    val content: String? = null,
    val tutorial: String? = null,
    val url: String? = null
)
