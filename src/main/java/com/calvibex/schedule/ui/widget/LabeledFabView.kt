/*
 * Draws a text floating action button: a horizontal pill in the brand primary colour with a
 * white-tinted icon followed by white label text. Its appearance is fixed in init from dimension
 * and colour resources. Callers set only the label, the icon and the click action.
 */
package com.calvibex.schedule.ui.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.calvibex.schedule.R

/** 带文字的悬浮按钮：胶囊底色上图标 + 文字 */
class LabeledFabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private val iconView: ImageView
    private val labelView: TextView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        isClickable = true
        isFocusable = true
        // The minimum height keeps the pill at least as tall as a standard FAB. Vertical padding
        // is zero, and the width grows with the label.
        minimumHeight = resources.getDimensionPixelSize(R.dimen.fab_size)
        val pad = resources.getDimensionPixelSize(R.dimen.spacing_lg)
        setPadding(pad, 0, pad, 0)
        // The background is built in code, so its colour and corner radius come from resources
        // instead of a drawable file.
        background = GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, R.color.brand_primary))
            cornerRadius = resources.getDimension(R.dimen.radius_pill)
        }
        elevation = resources.getDimension(R.dimen.spacing_xs)
        val white = ContextCompat.getColor(context, android.R.color.white)

        val iconSize = resources.getDimensionPixelSize(R.dimen.tab_icon_size)
        iconView = ImageView(context).apply {
            layoutParams = LayoutParams(iconSize, iconSize)
            // The filter tints whatever icon setIcon loads later, so icons are always drawn white
            // on the brand colour.
            setColorFilter(white)
        }
        addView(iconView)

        labelView = TextView(context).apply {
            setTextAppearance(R.style.TextAppearance_BabySchedule_Button)
            setTextColor(white)
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                marginStart = resources.getDimensionPixelSize(R.dimen.spacing_sm)
            }
        }
        addView(labelView)
    }

    fun setLabel(label: CharSequence) {
        labelView.text = label
        // The label also serves as the accessibility description of the button.
        contentDescription = label
    }

    fun setIcon(@DrawableRes iconRes: Int) {
        iconView.setImageResource(iconRes)
    }

    fun setOnFabClick(listener: () -> Unit) {
        // Wraps the lambda as the view's click listener. Calling this again replaces the earlier
        // listener.
        setOnClickListener { listener() }
    }
}
