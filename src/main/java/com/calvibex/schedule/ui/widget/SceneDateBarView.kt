/*
 * Provides a date bar with previous and next arrows around a tappable label that opens a date
 * picker. The selected day lives in selectedMs and is normalised to local midnight by startOfDay
 * on every write. Arrow shifts and picker choices update it, re-render the label and then call
 * onDateChanged. bind() sets it from outside without calling back.
 */
package com.calvibex.schedule.ui.widget

import android.app.DatePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.calvibex.schedule.R
import com.calvibex.schedule.util.DateUtils
import java.util.Calendar
import java.util.Locale

class SceneDateBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private val labelView: TextView

    /**
     * Starts on today at midnight, and every later write also goes through startOfDay.
     */
    private var selectedMs: Long = startOfDay(System.currentTimeMillis())

    var onDateChanged: ((Long) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundResource(R.drawable.bg_card)
        val pad = resources.getDimensionPixelSize(R.dimen.spacing_sm)
        setPadding(pad, pad, pad, pad)

        val prevBtn = ImageView(context).apply {
            layoutParams = LayoutParams(
                resources.getDimensionPixelSize(R.dimen.touch_target_size),
                resources.getDimensionPixelSize(R.dimen.touch_target_size),
            )
            setImageResource(R.drawable.ic_chevron_left)
            contentDescription = context.getString(R.string.date_bar_prev)
            setOnClickListener { shift(-1) }
        }

        labelView = TextView(context).apply {
            // Zero width with weight 1 lets the label take all the space left between the two
            // fixed-size arrow buttons.
            layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
            gravity = Gravity.CENTER
            setTextAppearance(R.style.TextAppearance_BabySchedule_Body)
            setOnClickListener { pickDate() }
        }

        val nextBtn = ImageView(context).apply {
            layoutParams = LayoutParams(
                resources.getDimensionPixelSize(R.dimen.touch_target_size),
                resources.getDimensionPixelSize(R.dimen.touch_target_size),
            )
            setImageResource(R.drawable.ic_chevron_right)
            contentDescription = context.getString(R.string.date_bar_next)
            setOnClickListener { shift(1) }
        }

        addView(prevBtn)
        addView(labelView)
        addView(nextBtn)
        renderLabel()
    }

    fun selectedMs(): Long = selectedMs

    /**
     * The default checks against the current clock; passing nowMs checks against any other
     * instant.
     */
    fun isToday(nowMs: Long = System.currentTimeMillis()): Boolean =
        DateUtils.isSameDay(selectedMs, nowMs)

    /**
     * Does not invoke onDateChanged, so a caller can sync the bar without triggering its own
     * listener.
     */
    fun bind(dayMs: Long) {
        selectedMs = startOfDay(dayMs)
        renderLabel()
    }

    private fun shift(days: Int) {
        val cal = Calendar.getInstance(Locale.CHINA)
        cal.timeInMillis = selectedMs
        // Calendar.DATE arithmetic rolls across month and year ends. For example, one day after 31
        // December lands on 1 January of the next year.
        cal.add(Calendar.DATE, days)
        selectedMs = startOfDay(cal.timeInMillis)
        renderLabel()
        onDateChanged?.invoke(selectedMs)
    }

    private fun pickDate() {
        val cal = Calendar.getInstance(Locale.CHINA)
        cal.timeInMillis = selectedMs
        // Calendar months are zero-based, as DatePickerDialog expects, so MONTH is passed through
        // unchanged.
        DatePickerDialog(
            context,
            { _, year, month, dayOfMonth ->
                val picked = Calendar.getInstance(Locale.CHINA).apply {
                    set(year, month, dayOfMonth)
                }
                // set() keeps the current time of day from getInstance, so startOfDay is needed to
                // zero it.
                selectedMs = startOfDay(picked.timeInMillis)
                renderLabel()
                onDateChanged?.invoke(selectedMs)
            },
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DATE),
        ).apply {
            setTitle(context.getString(R.string.date_bar_pick))
        }.show()
    }

    private fun renderLabel() {
        val dateText = DateUtils.dateText(selectedMs)
        // Whether the day is today is judged at render time. A today-day gets the date_bar_today
        // format wrapped around the date text.
        labelView.text = if (DateUtils.isSameDay(selectedMs, System.currentTimeMillis())) {
            context.getString(R.string.date_bar_today, dateText)
        } else {
            dateText
        }
    }

    /**
     * Uses the default time zone. For example, 15:42:07.123 on some day becomes 00:00:00.000 of
     * that same day.
     */
    private fun startOfDay(timeMs: Long): Long {
        val cal = Calendar.getInstance(Locale.CHINA)
        cal.timeInMillis = timeMs
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.timeInMillis
    }
}
