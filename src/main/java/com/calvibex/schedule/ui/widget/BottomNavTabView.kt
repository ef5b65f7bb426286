/*
 * Builds a bottom navigation tab in code: a vertical, centred, clickable layout with an icon view
 * above a label view. bind stores an outline icon, a filled icon and the label. Both bind and
 * setSelected redraw through renderSelection. When the tab is selected, renderSelection shows the
 * filled icon and the selected colour; otherwise it shows the outline icon and the unselected
 * colour. Until bind runs, both icon ids are 0 and no image is set.
 */
package com.calvibex.schedule.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.calvibex.schedule.R

/** 底部导航的一个 tab：图标 + 文字；选中时换实心图标与选中色 */
class BottomNavTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private val iconView: ImageView
    private val labelView: TextView
    private var outlineIconRes = 0
    private var filledIconRes = 0

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        isClickable = true
        isFocusable = true
        val pad = resources.getDimensionPixelSize(R.dimen.tab_vertical_padding)
        setPadding(0, pad, 0, pad)

        val iconSize = resources.getDimensionPixelSize(R.dimen.tab_icon_size)
        iconView = ImageView(context).apply { layoutParams = LayoutParams(iconSize, iconSize) }
        addView(iconView)

        labelView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.tab_label_size))
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = resources.getDimensionPixelSize(R.dimen.tab_icon_gap)
            }
        }
        addView(labelView)
    }

    fun bind(@DrawableRes outlineIconRes: Int, @DrawableRes filledIconRes: Int, label: CharSequence) {
        this.outlineIconRes = outlineIconRes
        this.filledIconRes = filledIconRes
        labelView.text = label
        // The label also serves as the accessibility description for the whole tab.
        contentDescription = label
        renderSelection()
    }

    override fun setSelected(selected: Boolean) {
        // super runs first so that isSelected already holds the new value when renderSelection
        // reads it.
        super.setSelected(selected)
        // The superclass constructor may call this before the child views exist.
        @Suppress("SENSELESS_COMPARISON")
        if (iconView != null) renderSelection()
    }

    private fun renderSelection() {
        val iconRes = if (isSelected) filledIconRes else outlineIconRes
        // Resource id 0 means nothing has been bound yet, so the icon stays unchanged until bind
        // supplies ids.
        if (iconRes != 0) iconView.setImageResource(iconRes)
        val color = ContextCompat.getColor(context, if (isSelected) R.color.tab_selected else R.color.tab_unselected)
        labelView.setTextColor(color)
    }
}
