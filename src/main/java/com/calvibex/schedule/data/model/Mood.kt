/*
 * Defines five moods, each pairing an emoji with a label string resource; ORDER repeats them in
 * declaration order.
 */
package com.calvibex.schedule.data.model

import com.calvibex.schedule.R

enum class Mood(val emoji: String, val labelRes: Int) {
    HAPPY("😄", R.string.mood_happy),
    NORMAL("😐", R.string.mood_normal),
    CALM("😌", R.string.mood_calm),
    CRY("😢", R.string.mood_cry),
    ANGRY("😠", R.string.mood_angry);

    companion object {
        val ORDER = listOf(HAPPY, NORMAL, CALM, CRY, ANGRY)
    }
}
