/*
 * Holds one baby photo; displayPath uses remoteUrl unless it is blank, else localPath.
 */
package com.calvibex.schedule.data.model

/**
 * 宝宝照片项
 */
data class PhotoItem(
    val id: String,
    val localPath: String,
    val babyId: String = "",
    val timestamp: Long,
    val caption: String = "",
    val remoteUrl: String = ""
) {
    val displayPath: String get() = remoteUrl.ifBlank { localPath }
}
