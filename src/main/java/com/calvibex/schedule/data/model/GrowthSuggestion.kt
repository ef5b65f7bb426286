/*
 * Models a suggestion tied to an inclusive range of months of age.
 */
package com.calvibex.schedule.data.model

/** 按月龄段给出的成长建议 */
data class GrowthSuggestion(
    val minAgeMonths: Int,
    val maxAgeMonths: Int,
    val domain: String,
    val text: String,
    val doTry: String,
    val caution: String
) {
    /**
     * Both bounds match: a 6..12 entry accepts 6 and 12 but not 13.
     */
    fun matches(ageMonths: Int): Boolean = ageMonths in minAgeMonths..maxAgeMonths
}
