package com.calvibex.schedule.data.model

/** 相册分类：系统相册不可删除，自定义相册可管理 */
data class AlbumCategory(
    val id: String = "",
    val name: String = "",
    val coverPaths: List<String> = emptyList(),
    val count: Int = 0,
    val system: Boolean = false
)
