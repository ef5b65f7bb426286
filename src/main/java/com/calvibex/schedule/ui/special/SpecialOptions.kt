/*
 * Holds the string resource ids for the subject, money direction and money category pickers, and
 * turns an id array into display labels. A stored pick is a position in one of these arrays.
 */
package com.calvibex.schedule.ui.special

import android.content.Context
import com.calvibex.schedule.R

/** 下拉选项；记录里存的是下标，所以顺序不能改 */
object SpecialOptions {

    val SUBJECTS = intArrayOf(
        R.string.special_subject_chinese,
        R.string.special_subject_math,
        R.string.special_subject_english,
        R.string.special_subject_science,
        R.string.special_subject_other,
    )

    /** 下标 0 为存入：SpecialStats 按它记收入 */
    val DIRECTIONS = intArrayOf(
        R.string.special_direction_income,
        R.string.special_direction_expense,
    )

    val CATEGORIES = intArrayOf(
        R.string.special_category_pocket,
        R.string.special_category_red_packet,
        R.string.special_category_gift,
        R.string.special_category_salary,
        R.string.special_category_other,
    )

    /**
     * Ids are resolved in array order, so label i matches stored index i.
     */
    fun labels(context: Context, ids: IntArray): List<String> = ids.map { context.getString(it) }
}
