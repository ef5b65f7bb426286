package com.calvibex.schedule.data.model

/** 已达成的成长成就 */
data class Milestone(
    val id: String = "",
    val title: String = "",
    val timestamp: Long = 0L,
    val ageText: String = "",
    val ageMonths: Int = 0,
    val babyId: String = ""
)

/** 成就库中的预设项 */
data class MilestonePreset(
    val id: String,
    val title: String,
    val ageMonths: Int
)
