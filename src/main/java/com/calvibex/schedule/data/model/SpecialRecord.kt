/*
 * Defines three special ledger kinds, each with a label string, and a record that keeps its
 * numeric fields in a metrics map read through typed helpers.
 */
package com.calvibex.schedule.data.model

import androidx.annotation.StringRes
import com.calvibex.schedule.R
import java.util.UUID

/** 专项记账：成绩、存钱罐、预付卡 */
enum class SpecialType(@StringRes val labelRes: Int) {
    SCORE(R.string.special_module_score),
    PIGGY(R.string.special_module_piggy),
    PREPAID(R.string.special_module_prepaid);

    companion object {
        /**
         * Returns null for a null or unknown name; the remote mapper then uses SCORE.
         */
        fun fromName(name: String?): SpecialType? = values().firstOrNull { it.name == name }
    }
}

data class SpecialRecord(
    val id: String = UUID.randomUUID().toString(),
    val type: SpecialType = SpecialType.SCORE,
    val timestamp: Long = System.currentTimeMillis(),
    val title: String = "",
    val content: String = "",
    val metrics: Map<String, Float> = emptyMap()
) {
    fun metric(key: String): Float? = metrics[key]

    /**
     * An absent key reads as 0f, so sums need no null checks.
     */
    fun metricOrZero(key: String): Float = metrics[key] ?: 0f

    /** 选项字段存的是下标；没有时为 -1 */
    fun optionIndex(key: String): Int = metrics[key]?.toInt() ?: -1
}
