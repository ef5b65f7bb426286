/*
 * Builds a card-styled vertical group with a caption title on top and a nested vertical container
 * for the caller's rows. Callers set the title text and its visibility, then call addRow once per
 * row in display order. Each row after the first gets a full-width hairline divider inserted
 * before it, and clearRows empties rows and dividers together so the group can be refilled.
 */
package com.calvibex.schedule.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.calvibex.schedule.R

/** 卡片分组，含组标题，行之间自动插入分隔线 */
class SettingGroupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val titleView: TextView
    private val rowsContainer: LinearLayout

    init {
        orientation = VERTICAL
        gravity = Gravity.START
        setBackgroundResource(R.drawable.bg_card)
        val padding = resources.getDimensionPixelSize(R.dimen.spacing_lg)
        setPadding(padding, padding, padding, padding)

        titleView = TextView(context).apply {
            setTextAppearance(R.style.TextAppearance_BabySchedule_Caption)
            setTextColor(ContextCompat.getColor(context, R.color.text_secondary))
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
        }
        addView(titleView)

        rowsContainer = LinearLayout(context).apply {
            orientation = VERTICAL
            val topMargin = resources.getDimensionPixelSize(R.dimen.spacing_xs)
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                this.topMargin = topMargin
            }
        }
        addView(rowsContainer)
    }

    /**
     * Reads back true only for VISIBLE. The setter goes through isVisible, so false hides the
     * title with GONE and the rows move up into its space.
     */
    var showGroupTitle: Boolean
        get() = titleView.visibility == View.VISIBLE
        set(value) {
            titleView.isVisible = value
        }

    fun setGroupTitle(title: CharSequence) {
        titleView.text = title
    }

    fun addRow(row: View) {
        // Dividers go before rows rather than after them, so three addRow calls give row, divider,
        // row, divider, row, with no trailing line.
        if (rowsContainer.childCount > 0) {
            rowsContainer.addView(divider())
        }
        rowsContainer.addView(row)
    }

    fun clearRows() {
        rowsContainer.removeAllViews()
    }

    /**
     * Each call builds a new divider view, because one view can have only one parent.
     */
    private fun divider(): View {
        return View(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.hairline_height)
            )
            setBackgroundColor(ContextCompat.getColor(context, R.color.hairline_divider))
        }
    }
}
