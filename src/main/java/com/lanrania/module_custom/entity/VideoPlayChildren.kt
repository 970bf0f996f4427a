package com.lanrania.module_custom.entity

/**
 * duration is in seconds.
 */
data class VideoPlayChildren(
    val title: String? = null,
    val cover: String? = null,
    val duration: Int = 0,
    val oss_url: String? = null
)
