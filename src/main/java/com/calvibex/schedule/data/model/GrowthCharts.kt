package com.calvibex.schedule.data.model

/** 图表数据点：(x, y) */
data class GrowthCharts(
    val heightPoints: List<Pair<Float, Float>> = emptyList(),
    val weightPoints: List<Pair<Float, Float>> = emptyList(),
    val feedTrendPoints: List<Pair<Float, Float>> = emptyList(),
    val sleepDailyPoints: List<Pair<Float, Float>> = emptyList()
)
