/*
 * Shows one equal-width tappable cell per mood in Mood.ORDER, each with its emoji above its label.
 * A tap marks that cell and then calls the listener. setSelectedMood only redraws the cells, so a
 * selection set from code triggers no callback. The cells map links each mood to its view for
 * redrawing.
 */
package com.calvibex.schedule.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.Mood

/** 心情单选：一排表情，点选即回调；setSelectedMood 只改显示、不回调 */
class MoodSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private var onMoodSelected: ((Mood) -> Unit)? = null
    private val cells = mutableMapOf<Mood, TextView>()

    init {
        orientation = HORIZONTAL
        val gap = resources.getDimensionPixelSize(R.dimen.spacing_xs)
        val pad = resources.getDimensionPixelSize(R.dimen.spacing_sm)
        Mood.ORDER.forEach { mood ->
            val label = context.getString(mood.labelRes)
            val cell = TextView(context).apply {
                text = "${mood.emoji}\n$label"
                gravity = Gravity.CENTER
                contentDescription = label
                setTextAppearance(R.style.TextAppearance_BabySchedule_Caption)
                setPadding(0, pad, 0, pad)
                setOnClickListener {
                    // The selection is drawn before the callback runs, so the listener already
                    // sees the new state on screen.
                    setSelectedMood(mood)
                    onMoodSelected?.invoke(mood)
                }
            }
            addView(cell, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { setMargins(gap, 0, gap, 0) })
            cells[mood] = cell
        }
        // Passing null draws every cell unselected with the plain card background.
        setSelectedMood(null)
    }

    fun setOnMoodSelected(listener: (Mood) -> Unit) {
        onMoodSelected = listener
    }

    fun setSelectedMood(mood: Mood?) {
        cells.forEach { (m, cell) ->
            cell.isSelected = m == mood
            cell.setBackgroundResource(if (m == mood) R.drawable.bg_card_selected else R.drawable.bg_card)
        }
    }
}
