package com.calvibex.schedule.data.model

/**
 * 一段时间聚合统计
 */
data class PeriodSummary(
    val periodLabel: String,
    val periodStartMs: Long,
    val periodEndMs: Long,
    val recordCount: Int = 0,
    val feedCount: Int = 0,
    val feedTotalMl: Float = 0f,
    val sleepMinutes: Float = 0f,
    /** 本周期新增成就数 */
    val newMilestones: Int = 0,
    val latestHeight: Float = 0f,
    val latestWeight: Float = 0f
)
