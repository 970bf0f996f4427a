package com.lanrania.module_custom.entity

/**
 * All parameters have defaults, so Gson creates it through the no-arg constructor and a missing
 * "children" key stays an empty list.
 */
data class VideoPlayEntity(
    val title: String? = null,
    val children: List<VideoPlayChildren> = emptyList()
)
