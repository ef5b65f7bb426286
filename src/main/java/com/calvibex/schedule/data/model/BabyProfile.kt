package com.calvibex.schedule.data.model

/**
 * 宝宝档案。gender：0 未知，1 男孩，2 女孩。
 */
data class BabyProfile(
    val id: String = "",
    val nickname: String = "",
    val gender: Int = 0,
    val birthTimeMs: Long = 0L,
    val birthHeight: Float = 0f,
    val birthWeight: Float = 0f,
    val avatarPath: String = "",
    val isCurrent: Boolean = false
)
