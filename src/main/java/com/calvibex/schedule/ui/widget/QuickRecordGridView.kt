/*
 * Builds a grid of record type cells from item_quick_grid, four per row. Each cell shows its
 * type's icon, icon colour, background tint and label, and reports its type when tapped. Nothing
 * appears until submitOrder is called, and each call discards the old rows and inflates new ones.
 */
package com.calvibex.schedule.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.databinding.ItemQuickGridBinding

/** 快捷记录宫格：每行 4 个记录类型，点击回调该类型 */
class QuickRecordGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private var onItemClick: ((RecordType) -> Unit)? = null

    init {
        orientation = VERTICAL
    }

    /** Rebuilds the grid in the given order; a short last row keeps its cells at column width. */
    fun submitOrder(types: List<RecordType>) {
        removeAllViews()
        val inflater = LayoutInflater.from(context)
        // Chunking by four turns 10 types into rows of 4, 4 and 2.
        types.chunked(COLUMNS).forEach { rowTypes ->
            val row = LinearLayout(context).apply { orientation = HORIZONTAL; weightSum = COLUMNS.toFloat() }
            rowTypes.forEach { type ->
                val cell = ItemQuickGridBinding.inflate(inflater, row, false)
                cell.ivIcon.setImageResource(type.iconRes)
                cell.ivIcon.setColorFilter(ContextCompat.getColor(context, type.colorRes))
                cell.ivIcon.backgroundTintList = ContextCompat.getColorStateList(context, type.tintRes)
                cell.tvLabel.setText(type.labelRes)
                // The listener is read at tap time, so setOnItemClick works whether it is called
                // before or after submitOrder.
                cell.root.setOnClickListener { onItemClick?.invoke(type) }
                row.addView(cell.root, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            }
            addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun setOnItemClick(listener: (RecordType) -> Unit) {
        onItemClick = listener
    }

    private companion object {
        const val COLUMNS = 4
    }
}
