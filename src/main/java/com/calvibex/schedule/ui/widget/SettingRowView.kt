/*
 * Builds one horizontal settings row in code: an icon tile, a weighted text column with a title
 * and an optional description, then a chevron and a switch at the end. One of the bind methods
 * sets the content. bind and bindWithIcon change only the icon, title and description, while
 * bindSwitch also swaps the chevron for the switch and installs a change callback. Any visibility
 * a bind method doesn't touch keeps whatever the previous call left, so hideArrow, showArrow and
 * hideSwitch set the trailing widgets separately.
 */
package com.calvibex.schedule.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.google.android.material.switchmaterial.SwitchMaterial
import com.calvibex.schedule.R

/** 设置行：图标 + 标题 + 描述 + 右箭头或开关 */
class SettingRowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val iconView: ImageView
    private val titleView: TextView
    private val descView: TextView
    private val arrowView: ImageView
    private val switchView: SwitchMaterial

    /**
     * Before any bind call the row shows the icon and chevron and hides the description and
     * switch. The whole row is clickable and focusable.
     */
    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        isClickable = true
        isFocusable = true
        val verticalPadding = resources.getDimensionPixelSize(R.dimen.spacing_md)
        minimumHeight = resources.getDimensionPixelSize(R.dimen.row_min_height)
        setPadding(0, verticalPadding, 0, verticalPadding)

        val outValue = TypedValue()
        // The theme's selectableItemBackground gives press feedback. If the attribute doesn't
        // resolve, no background is set.
        if (context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)) {
            background = ContextCompat.getDrawable(context, outValue.resourceId)
        }

        val iconSize = resources.getDimensionPixelSize(R.dimen.record_icon_tile)
        iconView = ImageView(context).apply {
            layoutParams = LayoutParams(iconSize, iconSize)
            setBackgroundResource(R.drawable.bg_icon_tile)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            val iconPadding = resources.getDimensionPixelSize(R.dimen.spacing_sm)
            setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
        }
        addView(iconView)

        val textGroup = LinearLayout(context).apply {
            orientation = VERTICAL
            gravity = Gravity.CENTER_VERTICAL
            // Zero width with weight 1 makes the text column take all the space left by the icon
            // and trailing widgets, which pushes the chevron and switch to the end.
            layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply {
                marginStart = resources.getDimensionPixelSize(R.dimen.spacing_md)
            }
        }

        titleView = TextView(context).apply {
            setTextAppearance(R.style.TextAppearance_BabySchedule_Body)
        }
        textGroup.addView(titleView)

        descView = TextView(context).apply {
            setTextAppearance(R.style.TextAppearance_BabySchedule_Caption)
            isVisible = false
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = resources.getDimensionPixelSize(R.dimen.spacing_xs)
            }
        }
        textGroup.addView(descView)
        addView(textGroup)

        arrowView = ImageView(context).apply {
            setImageResource(R.drawable.ic_chevron_right)
            layoutParams = LayoutParams(
                resources.getDimensionPixelSize(R.dimen.tab_icon_size),
                resources.getDimensionPixelSize(R.dimen.tab_icon_size)
            )
        }
        addView(arrowView)

        switchView = SwitchMaterial(context).apply {
            isVisible = false
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                marginStart = resources.getDimensionPixelSize(R.dimen.spacing_sm)
            }
        }
        addView(switchView)
    }

    /**
     * Hides the icon. A null or empty desc hides the description with GONE, so the title stands
     * alone. The arrow and switch are left as they were.
     */
    fun bind(
        title: CharSequence,
        desc: CharSequence? = null
    ) {
        iconView.isVisible = false
        titleView.text = title
        if (!desc.isNullOrEmpty()) {
            descView.isVisible = true
            descView.text = desc
        } else {
            descView.isVisible = false
        }
    }

    fun bindWithIcon(
        @DrawableRes iconRes: Int,
        @ColorRes iconTintRes: Int,
        title: CharSequence,
        desc: CharSequence? = null
    ) {
        iconView.isVisible = true
        iconView.setImageResource(iconRes)
        // setColorFilter takes a resolved color int, so the tint resource is looked up through
        // ContextCompat first.
        iconView.setColorFilter(ContextCompat.getColor(context, iconTintRes))
        titleView.text = title
        if (!desc.isNullOrEmpty()) {
            descView.isVisible = true
            descView.text = desc
        } else {
            descView.isVisible = false
        }
    }

    fun hideArrow() {
        arrowView.isVisible = false
    }

    fun showArrow() {
        arrowView.isVisible = true
    }

    /**
     * desc comes before the required checked parameter, so a caller who leaves out desc must pass
     * checked and onCheckedChange by name. Each toggle after binding calls onCheckedChange with
     * the new state.
     */
    fun bindSwitch(
        title: CharSequence,
        desc: CharSequence? = null,
        checked: Boolean,
        onCheckedChange: (Boolean) -> Unit
    ) {
        iconView.isVisible = false
        titleView.text = title
        if (!desc.isNullOrEmpty()) {
            descView.isVisible = true
            descView.text = desc
        } else {
            descView.isVisible = false
        }
        arrowView.isVisible = false
        switchView.isVisible = true
        // The old listener is removed and the checked state set before the new listener is
        // attached, so this initial value reaches neither binding's onCheckedChange.
        switchView.setOnCheckedChangeListener(null)
        switchView.isChecked = checked
        switchView.setOnCheckedChangeListener { _, isChecked -> onCheckedChange(isChecked) }
    }

    /**
     * Only hides the switch. The chevron stays hidden after bindSwitch until showArrow is called,
     * and the last listener stays attached.
     */
    fun hideSwitch() {
        switchView.isVisible = false
    }
}
