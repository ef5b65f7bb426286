// Stand-in for MPAndroidChart's charts (com.github.PhilJay:MPAndroidChart 3.1.0), which no registry
// this machine reaches serves. LineChart and BarChart are plain Views that draw their data sets
// (lines with points and fill, or bars) scaled into the view; axes, labels, legend and touch
// handling are kept as settings only. Members are named as in the library.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.ChartData
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet

abstract class BarLineChartBase<T : ChartData<*>> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    val description = Description()
    val legend = Legend()
    val xAxis = XAxis()
    val axisLeft = YAxis(YAxis.AxisDependency.LEFT)
    val axisRight = YAxis(YAxis.AxisDependency.RIGHT)
    var data: T? = null
    private var scaleEnabled = true

    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    protected val density = resources.displayMetrics.density
    private val offset = 16f * density

    fun setScaleEnabled(enabled: Boolean) {
        // Only stores the flag: this stub handles no touch, so the chart never zooms, unlike the
        // library, where an enabled flag lets the user pinch-scale both axes.
        scaleEnabled = enabled
    }

    /** Extra room on both ends of the x range, in x units. */
    protected open val xPadding: Float get() = 0f

    /**
     * Draws only the data sets: unlike the library, it draws no axes, grid lines, axis labels,
     * value labels, legend or description, whatever their settings.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val sets = data?.dataSets.orEmpty().filter { it.values.isNotEmpty() }
        // With null data the view stays blank, whereas the library draws its no-data text.
        if (sets.isEmpty()) return
        val xs = sets.flatMap { set -> set.values.map { it.x } }
        val xMin = xs.min() - xPadding
        val xMax = xs.max() + xPadding
        val ranges = YAxis.AxisDependency.values().associateWith { dep ->
            val ys = sets.filter { it.axisDependency == dep }.flatMap { set -> set.values.map { it.y } }
            val axis = if (dep == YAxis.AxisDependency.LEFT) axisLeft else axisRight
            val lo = if (axis.hasAxisMinimum) axis.axisMinimum else ys.minOrNull() ?: 0f
            val hi = ys.maxOrNull() ?: 1f
            lo to if (hi > lo) hi else lo + 1f
        }
        val left = offset
        val right = width - offset
        val top = offset
        val bottom = height - offset
        sets.forEach { set ->
            val (lo, hi) = ranges.getValue(set.axisDependency)
            val mapX = { x: Float -> left + (x - xMin) / (xMax - xMin).coerceAtLeast(1e-6f) * (right - left) }
            val mapY = { y: Float -> bottom - (y - lo) / (hi - lo) * (bottom - top) }
            drawSet(canvas, set, mapX, mapY, mapY(lo.coerceAtLeast(0f).coerceAtMost(hi)))
        }
    }

    protected abstract fun drawSet(
        canvas: Canvas,
        set: DataSet<*>,
        mapX: (Float) -> Float,
        mapY: (Float) -> Float,
        baseY: Float,
    )
}

class LineChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BarLineChartBase<LineData>(context, attrs, defStyleAttr) {

    override fun drawSet(canvas: Canvas, set: DataSet<*>, mapX: (Float) -> Float, mapY: (Float) -> Float, baseY: Float) {
        val line = set as LineDataSet
        val points = line.values.sortedBy { it.x }.map { mapX(it.x) to mapY(it.y) }
        val path = Path().apply {
            moveTo(points[0].first, points[0].second)
            points.drop(1).forEach { lineTo(it.first, it.second) }
        }
        if (line.drawFilled) {
            val fill = Path(path).apply {
                lineTo(points.last().first, baseY)
                lineTo(points[0].first, baseY)
                close()
            }
            paint.style = Paint.Style.FILL
            paint.color = line.fillColor
            paint.alpha = 85
            canvas.drawPath(fill, paint)
        }
        paint.style = Paint.Style.STROKE
        paint.color = line.color
        paint.strokeWidth = line.lineWidth * density
        canvas.drawPath(path, paint)
        paint.style = Paint.Style.FILL
        paint.color = line.circleColor
        points.forEach { canvas.drawCircle(it.first, it.second, line.circleRadius * density, paint) }
    }
}

class BarChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BarLineChartBase<BarData>(context, attrs, defStyleAttr) {

    private var fitBars = false

    /** Widens the x range by half a bar on each side so the outer bars are drawn whole. */
    fun setFitBars(enabled: Boolean) {
        fitBars = enabled
        invalidate()
    }

    override val xPadding: Float get() = if (fitBars) (data?.barWidth ?: 0f) / 2f else 0f

    override fun drawSet(canvas: Canvas, set: DataSet<*>, mapX: (Float) -> Float, mapY: (Float) -> Float, baseY: Float) {
        val half = (data?.barWidth ?: 0f) / 2f
        paint.style = Paint.Style.FILL
        paint.color = set.color
        set.values.forEach { e ->
            canvas.drawRect(mapX(e.x - half), minOf(mapY(e.y), baseY), mapX(e.x + half), maxOf(mapY(e.y), baseY), paint)
        }
    }
}
