package com.calvibex.schedule.ui.adapter

import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.PhotoItem

/** 相册页面 RecyclerView 的 item 类型 */
sealed class AlbumItem {
    /** 日期分段标题行 */
    data class DateHeader(
        val title: String,
        val dayOfMonth: Int,
        val photoCount: Int,
        val diaryCount: Int
    ) : AlbumItem()

    /** 照片缩略图网格行（一行多张照片） */
    data class PhotoRow(val photos: List<PhotoItem>) : AlbumItem()

    /** 日记卡片行（一条记录 = 一行卡片） */
    data class DiaryCard(val record: BabyRecord) : AlbumItem()
}
