/*
 * Draws a section title with a short brand-coloured bar to its left, built in code as two children
 * of a horizontal LinearLayout. The title text and an optional click handler are set after
 * construction, and the handler controls whether the header is clickable at all.
 */
package com.calvibex.schedule.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calvibex.schedule.R

class SectionHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private val barView: View
    private val titleView: TextView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        val barWidth = resources.getDimensionPixelSize(R.dimen.spacing_xs)
        val barHeight = resources.getDimensionPixelSize(R.dimen.section_bar_height)
        val gap = resources.getDimensionPixelSize(R.dimen.spacing_sm)

        barView = View(context).apply {
            layoutParams = LayoutParams(barWidth, barHeight)
            setBackgroundColor(ContextCompat.getColor(context, R.color.brand_primary))
        }
        addView(barView)

        titleView = TextView(context).apply {
            setTextAppearance(R.style.TextAppearance_BabySchedule_SectionTitle)
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                marginStart = gap
            }
        }
        addView(titleView)
    }

    fun setTitle(title: CharSequence) {
        titleView.text = title
    }

    fun setOnHeaderClickListener(listener: ((View) -> Unit)?) {
        if (listener != null) {
            // The handler receives the whole header view, not the inner title or bar.
            setOnClickListener { listener(this@SectionHeaderView) }
        } else {
            setOnClickListener(null)
        }
        // setOnClickListener(null) does not reset clickability, so the flag is set here to keep a
        // header without a handler from taking touches.
        isClickable = listener != null
    }
}
