/*
 * Lists record categories, each tied to a label string resource; ALL is a special entry that isAll
 * singles out from the rest.
 */
package com.calvibex.schedule.data.model

import androidx.annotation.StringRes
import com.calvibex.schedule.R

enum class RecordCategory(@StringRes val labelRes: Int) {
    ALL(R.string.record_cat_all),
    FAVORITE(R.string.record_cat_favorite),
    LIFE(R.string.record_cat_life),
    LANGUAGE(R.string.record_cat_language),
    MOTION(R.string.record_cat_motion),
    DIET(R.string.record_cat_diet),
    SLEEP(R.string.record_cat_sleep),
    MEDICINE(R.string.record_cat_medicine),
    VACCINE(R.string.record_cat_vaccine),
    GROWTH(R.string.record_cat_growth),
    MILESTONE(R.string.record_cat_milestone),
    SCORE(R.string.record_cat_score),
    OTHER(R.string.record_cat_other);

    /**
     * True only for ALL; no RecordType declares ALL as its category, so a type's own category
     * never passes this.
     */
    val isAll: Boolean get() = this == ALL
}
