/*
 * Reduces lists of SpecialRecord to three summary value types by reading named metrics from each
 * record. score averages per-record score ratios and takes the highest score. piggy splits amounts
 * into income or expense by an option index. prepaid sums the total and used values. Each function
 * is a single pass with no shared state.
 */
package com.calvibex.schedule.data.repository

import com.calvibex.schedule.data.model.SpecialRecord

/**
 * 统计聚合。
 * 键化取值：rate=score/fullScore 的算术平均；piggy.income/piggy.expense 按方向字段 directionIndex 的选项下标分流（0 为收入）后求和。
 */
object SpecialStats {

    data class ScoreStats(
        /** score/fullScore 的算术平均（正确率均值） */
        val averageRate: Float,
        /** score 字段的最大值 */
        val maxScore: Float,
        val count: Int,
    )

    data class PiggyStats(
        val income: Float,
        val expense: Float,
        val balance: Float,
    )

    data class PrepaidStats(
        val total: Float,
        val used: Float,
        val remaining: Float,
    )

    fun score(records: List<SpecialRecord>): ScoreStats {
        /**
         * Records lacking score, or with a fullScore that is missing or not above zero, are
         * skipped. Example: 8/10 and 9/0 yields rates [0.8].
         */
        val rates = records.mapNotNull { (it.metric("score") ?: return@mapNotNull null) /
                (it.metric("fullScore")?.takeIf { f -> f > 0f } ?: return@mapNotNull null) }
        /**
         * An empty rate list averages to 0 rather than dividing by zero.
         */
        val avg = if (rates.isEmpty()) 0f else rates.sum() / rates.size
        val max = records.mapNotNull { it.metric("score") }.maxOrNull() ?: 0f
        /**
         * count covers every record, including those skipped when computing rates.
         */
        return ScoreStats(averageRate = avg, maxScore = max, count = records.size)
    }

    fun piggy(records: List<SpecialRecord>): PiggyStats {
        var income = 0f; var expense = 0f
        records.forEach { r ->
            val amt = r.metric("amount") ?: return@forEach
            // Any index other than 0, including a missing one, counts as expense. Example: 50 at
            // index 0 and 20 at index 1 gives a balance of 30.
            if (r.optionIndex("directionIndex") == 0) income += amt else expense += amt
        }
        return PiggyStats(income = income, expense = expense, balance = income - expense)
    }

    fun prepaid(records: List<SpecialRecord>): PrepaidStats {
        var total = 0f; var used = 0f
        records.forEach { total += it.metricOrZero("total"); used += it.metricOrZero("used") }
        // Example: total 100 and used 30 leaves 70 remaining. This goes negative when used exceeds
        // total.
        return PrepaidStats(total = total, used = used, remaining = total - used)
    }
}
