/*
 * Groups record types into scenes: matches tests whether one record belongs to a scene, and types
 * lists the record types a scene offers.
 */
package com.calvibex.schedule.data.model

import androidx.annotation.StringRes
import com.calvibex.schedule.R

/** 记录场景与记录类型映射 */
enum class RecordScene(@StringRes val labelRes: Int) {
    ALL(R.string.scene_all),
    CARE(R.string.scene_care),
    REST(R.string.scene_rest),
    GROW(R.string.scene_grow),
    MEMO(R.string.scene_memo);

    fun matches(record: BabyRecord): Boolean = when (this) {
        ALL -> true
        CARE -> record.type in RecordType.CARE_TYPES
        REST -> record.type in RecordType.REST_TYPES
        // GROW also accepts records by their category, so a record of any type whose category is
        // MILESTONE or SCORE counts here.
        GROW -> record.type == RecordType.GROWTH || record.category.let {
            it == RecordCategory.MILESTONE || it == RecordCategory.SCORE
        }
        MEMO -> record.type == RecordType.DIARY
    }

    /**
     * ALL returns QUICK_ORDER, which holds all eight types, while matches lets ALL accept every
     * record.
     */
    fun types(): List<RecordType> = when (this) {
        ALL -> RecordType.QUICK_ORDER
        CARE -> RecordType.CARE_TYPES
        REST -> RecordType.REST_TYPES
        GROW -> RecordType.GROW_TYPES
        MEMO -> RecordType.MEMO_TYPES
    }
}
