/*
 * Draws one day as a horizontal rounded bar whose x position is proportional to the hour from 0 to
 * 24, with fixed night bands and a rounded block for each sleep interval. bind keeps only SLEEP
 * records and turns each into an hour pair through SleepRecordTimes.arcSegment for the given day.
 * It drops records for which that call returns null, stores the result and invalidates. onDraw
 * then paints the track, the night bands and the segments in that order, so sleep blocks sit on
 * top.
 */
package com.calvibex.schedule.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.util.SleepRecordTimes
import kotlin.math.min

/** 简化版 24 小时睡眠弧（横向条带）。 */
class SleepArcView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.page_tint_blue)
    }
    private val nightPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.chart_fill)
        alpha = 140
    }
    private val sleepPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.record_sleep)
    }

    /**
     * onDraw reuses this one rect, so drawing allocates none.
     */
    private val bounds = RectF()
    private var segments: List<Segment> = emptyList()
    private val barRadius = context.resources.getDimension(R.dimen.radius_md)
    private val segmentRadius = context.resources.getDimension(R.dimen.radius_xs)
    /** 最短绘制宽度，保证很短的睡眠段也可见 */
    private val minSegmentPx = context.resources.getDimension(R.dimen.sleep_arc_min_segment)

    data class Segment(val startHour: Float, val endHour: Float)

    fun bind(records: List<BabyRecord>, dayMs: Long) {
        segments = records
            .filter { it.type == RecordType.SLEEP }
            .mapNotNull { SleepRecordTimes.arcSegment(it, dayMs) }
            .map { Segment(it.first, it.second) }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        bounds.set(0f, 0f, w, h)
        canvas.drawRoundRect(bounds, barRadius, barRadius, trackPaint)

        // 夜间参照：00:00–06:00 与 20:00–24:00
        val nightEnd = w * (6f / 24f)
        // On a 480 px wide view the bands cover 0–120 px and 400–480 px. nightPaint's alpha of 140
        // lets the track show through.
        val nightStart = w * (20f / 24f)
        canvas.drawRect(0f, 0f, nightEnd, h, nightPaint)
        canvas.drawRect(nightStart, 0f, w, h, nightPaint)

        segments.forEach { seg ->
            val left = w * (seg.startHour / 24f)
            var right = w * (seg.endHour / 24f)
            // An interval whose end isn't past its start is skipped.
            if (right <= left) return@forEach
            // Short blocks are widened to minSegmentPx and clamped at the right edge. At 480 px,
            // 22.5–23 h maps to 450–460 px; with a 12 px minimum it becomes 450–462 px.
            if (right - left < minSegmentPx) {
                right = (left + minSegmentPx).coerceAtMost(w)
            }
            // The radius is capped at half the block's width and half its height, so narrow blocks
            // get no overlapping corners.
            val cr = min(segmentRadius, min((right - left) / 2f, h / 2f))
            canvas.drawRoundRect(left, 0f, right, h, cr, cr, sleepPaint)
        }
    }
}
