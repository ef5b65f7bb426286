/*
 * Renders one month as rows of TextViews built in code. render clears all rows, adds a weekday
 * header, then lays out leading blanks and one cell per day in weeks of seven. Each day cell gets
 * its day key as tag, a coloured dot when marked contains that key, and the selected background
 * when its key equals selectedDayKey. A click on a day cell reports the key through onDayClick.
 * Any change to marks or selection needs another render call.
 */
package com.calvibex.schedule.ui.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calvibex.schedule.R
import com.calvibex.schedule.util.DateUtils
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Locale

/**
 * 月历：周日起的 7 列网格，有记录的日子下方带彩色圆点，选中日高亮。
 * Day cells carry their DateUtils.dayKey as tag; blank cells before the 1st are not clickable.
 */
class MonthCalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private var onDayClick: ((String) -> Unit)? = null

    init {
        orientation = VERTICAL
    }

    fun setOnDayClick(listener: (String) -> Unit) {
        onDayClick = listener
    }

    /** [marked] maps a day key to a colour resource; an empty [selectedDayKey] selects nothing. */
    fun render(year: Int, month: Int, marked: Map<String, Int>, selectedDayKey: String?) {
        // Dropping every row first means each call rebuilds the whole grid from scratch.
        removeAllViews()
        // shortWeekdays is 1-based (Calendar.SUNDAY = 1); "周日" keeps its last character.
        val weekdays = DateFormatSymbols.getInstance(Locale.CHINA).shortWeekdays
        // Header cells carry a null key, so bindDay never runs on them and they stay unclickable.
        addView(newRow((Calendar.SUNDAY..Calendar.SATURDAY).map { weekdays[it].takeLast(1) to null }))

        // Callers pass a 1-based month and Calendar counts months from 0, hence month - 1. clear()
        // zeroes the time fields, so the date is midnight on the 1st.
        val cal = Calendar.getInstance().apply { clear(); set(year, month - 1, 1) }
        // Sunday is 1, so lead is the number of blanks before the 1st. For example, a month that
        // starts on a Wednesday (4) gets 3 blanks.
        val lead = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
        val days = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
        val cells = List(lead) { "" to null } + (1..days).map { day ->
            cal.set(Calendar.DAY_OF_MONTH, day)
            day.toString() to DateUtils.dayKey(cal.timeInMillis)
        }
        // The last week may hold fewer than seven cells. newRow's weightSum of 7 still keeps those
        // cells at column width.
        cells.chunked(7).forEach { week ->
            val row = newRow(week)
            for (i in week.indices) {
                // Blank cells have no key and are skipped, so they get no tag, no dot and no
                // click.
                val key = week[i].second ?: continue
                (row.getChildAt(i) as TextView).bindDay(key, marked[key], key == selectedDayKey)
            }
            addView(row)
        }
    }

    private fun newRow(cells: List<Pair<String, String?>>): LinearLayout {
        val height = resources.getDimensionPixelSize(R.dimen.calendar_cell_height)
        val row = LinearLayout(context).apply { orientation = HORIZONTAL; weightSum = 7f }
        cells.forEach { (text, _) ->
            row.addView(TextView(context).apply {
                this.text = text
                gravity = Gravity.CENTER
                setTextAppearance(R.style.TextAppearance_BabySchedule_Body)
            }, LayoutParams(0, height, 1f))
        }
        return row
    }

    private fun TextView.bindDay(dayKey: String, dotColorRes: Int?, selected: Boolean) {
        tag = dayKey
        isSelected = selected
        if (selected) setBackgroundResource(R.drawable.bg_card_selected)
        if (dotColorRes != null) {
            val size = resources.getDimensionPixelSize(R.dimen.calendar_dot_size)
            val dot = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(ContextCompat.getColor(context, dotColorRes))
                setSize(size, size)
            }
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, dot)
        }
        // Each listener captures its own key, so a tap always reports the day that cell shows.
        setOnClickListener { onDayClick?.invoke(dayKey) }
    }
}
