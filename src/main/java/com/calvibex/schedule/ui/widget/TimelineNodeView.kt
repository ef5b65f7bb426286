/*
 * Builds one timeline entry: a narrow left column with a dot above a fixed-length connector line,
 * and a weighted content column with a title and a description. Callers bind each node with its
 * texts and with whether it is the last node. The last node hides its connector and drops its
 * bottom spacing, so the line stops at the final dot.
 */
package com.calvibex.schedule.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.calvibex.schedule.R

/** 时间线节点：左侧圆点/竖线 + 右侧标题/描述 */
class TimelineNodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val dotView: View
    private val lineView: View
    private val contentLayout: LinearLayout
    private val titleView: TextView
    private val descView: TextView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.TOP

        // The column is exactly as wide as the dot and centres its children, so the thinner line
        // sits under the middle of the dot.
        val indicator = LinearLayout(context).apply {
            orientation = VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = LayoutParams(
                resources.getDimensionPixelSize(R.dimen.timeline_dot_size),
                LayoutParams.WRAP_CONTENT
            )
        }

        val dotSize = resources.getDimensionPixelSize(R.dimen.timeline_dot_size)
        dotView = View(context).apply {
            layoutParams = LayoutParams(dotSize, dotSize)
            background = ContextCompat.getDrawable(context, R.drawable.bg_timeline_dot)
        }
        indicator.addView(dotView)

        // The connector's height comes from a fixed resource and doesn't stretch with the height
        // of the content.
        lineView = View(context).apply {
            layoutParams = LayoutParams(
                resources.getDimensionPixelSize(R.dimen.spacing_xs),
                resources.getDimensionPixelSize(R.dimen.spacing_xxl)
            ).apply {
                topMargin = resources.getDimensionPixelSize(R.dimen.spacing_xs)
            }
            setBackgroundColor(ContextCompat.getColor(context, R.color.timeline_line))
        }
        indicator.addView(lineView)
        addView(indicator)

        contentLayout = LinearLayout(context).apply {
            orientation = VERTICAL
            layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply {
                marginStart = resources.getDimensionPixelSize(R.dimen.spacing_md)
                bottomMargin = resources.getDimensionPixelSize(R.dimen.spacing_lg)
            }
        }

        titleView = TextView(context).apply {
            setTextAppearance(R.style.TextAppearance_BabySchedule_SectionTitle)
        }
        contentLayout.addView(titleView)

        descView = TextView(context).apply {
            setTextAppearance(R.style.TextAppearance_BabySchedule_Caption)
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = resources.getDimensionPixelSize(R.dimen.spacing_xs)
            }
        }
        contentLayout.addView(descView)
        addView(contentLayout)
    }

    fun bind(title: CharSequence, desc: CharSequence, isLast: Boolean) {
        titleView.text = title
        descView.text = desc
        // A blank description, such as one made only of spaces, is hidden with GONE.
        descView.isVisible = desc.isNotBlank()
        // INVISIBLE rather than GONE keeps the line's space, so the last node's indicator column
        // stays as tall as the others.
        lineView.isInvisible = isLast
        val params = contentLayout.layoutParams as LayoutParams
        // Reassigning the edited params requests a new layout, so the margin change takes effect.
        // Nodes that aren't last get spacing_lg back, which matches the value set in init.
        params.bottomMargin = if (isLast) 0 else resources.getDimensionPixelSize(R.dimen.spacing_lg)
        contentLayout.layoutParams = params
    }
}
