/*
 * Describes each record type with its label, icon, color and tint resources and the RecordCategory
 * it files under, and groups the types into the lists that RecordScene returns for each scene.
 */
package com.calvibex.schedule.data.model

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.calvibex.schedule.R

enum class RecordType(
    @StringRes val labelRes: Int,
    @DrawableRes val iconRes: Int,
    @ColorRes val colorRes: Int,
    @ColorRes val tintRes: Int,
    val category: RecordCategory
) {
    /**
     * Categories map many to one: DIAPER, TEMP, STOOL and DIARY all fall under LIFE, and no type
     * uses ALL, FAVORITE, LANGUAGE, MOTION, VACCINE, MILESTONE, SCORE or OTHER.
     */
    FEED(R.string.record_type_feed, R.drawable.ic_record_feed, R.color.record_feed, R.color.record_feed_tint, RecordCategory.DIET),
    SLEEP(R.string.record_type_sleep, R.drawable.ic_record_sleep, R.color.record_sleep, R.color.record_sleep_tint, RecordCategory.SLEEP),
    DIAPER(R.string.record_type_diaper, R.drawable.ic_record_diaper, R.color.record_diaper, R.color.record_diaper_tint, RecordCategory.LIFE),
    TEMP(R.string.record_type_temp, R.drawable.ic_record_temp, R.color.record_temp, R.color.record_temp_tint, RecordCategory.LIFE),
    GROWTH(R.string.record_type_growth, R.drawable.ic_record_growth, R.color.record_growth, R.color.record_growth_tint, RecordCategory.GROWTH),
    STOOL(R.string.record_type_stool, R.drawable.ic_record_stool, R.color.record_stool, R.color.record_stool_tint, RecordCategory.LIFE),
    MEDICINE(R.string.record_type_medicine, R.drawable.ic_record_medicine, R.color.record_medicine, R.color.record_medicine_tint, RecordCategory.MEDICINE),
    DIARY(R.string.record_type_diary, R.drawable.ic_record_diary, R.color.record_diary, R.color.record_diary_tint, RecordCategory.LIFE);

    companion object {
        /**
         * Holds all eight types in declaration order; RecordScene.ALL returns it from types().
         */
        val QUICK_ORDER = listOf(FEED, SLEEP, DIAPER, TEMP, GROWTH, STOOL, MEDICINE, DIARY)
        /**
         * The CARE, REST, GROW and MEMO lists share no type and together cover each of the eight
         * exactly once.
         */
        val CARE_TYPES = listOf(FEED, DIAPER, STOOL, MEDICINE)
        val REST_TYPES = listOf(SLEEP, TEMP)
        val GROW_TYPES = listOf(GROWTH)
        val MEMO_TYPES = listOf(DIARY)
    }
}
