/*
 * Turns a Material toggle group into a segmented control whose buttons are built from a list of
 * labels and reported by position. setup() replaces all buttons. A checked-button listener maps
 * the checked view's id to its child index for onSegmentSelected. selectSegment() checks a button
 * by index, either firing that callback or checking it silently.
 */
package com.calvibex.schedule.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.calvibex.schedule.R

class SegmentedControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : MaterialButtonToggleGroup(context, attrs, defStyleAttr) {

    var onSegmentSelected: ((Int) -> Unit)? = null

    init {
        isSingleSelection = true
        // With selection required, tapping the checked button cannot uncheck it, so a segment
        // stays selected once one is chosen.
        isSelectionRequired = true
        addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (!isChecked) return@addOnButtonCheckedListener
            val index = indexOfChild(findViewById(checkedId))
            if (index >= 0) onSegmentSelected?.invoke(index)
        }
    }

    fun setup(labels: List<String>) {
        removeAllViews()
        labels.forEachIndexed { index, label ->
            val button = MaterialButton(context).apply {
                text = label
                isAllCaps = false
                // Zero width with weight 1 gives every segment an equal share of the group's
                // width.
                layoutParams = LayoutParams(
                    0,
                    LayoutParams.WRAP_CONTENT,
                    1f,
                )
                insetTop = 0
                insetBottom = 0
                minHeight = resources.getDimensionPixelSize(R.dimen.touch_target_size)
                backgroundTintList = ContextCompat.getColorStateList(context, R.color.segmented_button_bg)
                strokeWidth = 0
                cornerRadius = resources.getDimensionPixelSize(R.dimen.radius_md)
                setTextAppearance(R.style.TextAppearance_BabySchedule_Button)
                setTextColor(ContextCompat.getColorStateList(context, R.color.segmented_button_text))
                tag = index
            }
            addView(button, button.layoutParams)
        }
    }

    fun selectSegment(index: Int, notify: Boolean = false) {
        // An index outside the children returns without changing anything.
        val button = getChildAt(index) ?: return
        // check() works by id, so a button without one is given a generated id first.
        if (button.id == NO_ID) button.id = View.generateViewId()
        if (!notify) {
            // Check silently by detaching the listeners, then restore the selection callback
            clearOnButtonCheckedListeners()
            check(button.id)
            // The restored listener repeats the one from init, mapping the checked id to a child
            // index.
            addOnButtonCheckedListener { _, checkedId, isChecked ->
                if (!isChecked) return@addOnButtonCheckedListener
                val i = indexOfChild(findViewById(checkedId))
                if (i >= 0) onSegmentSelected?.invoke(i)
            }
        } else {
            check(button.id)
        }
    }
}
