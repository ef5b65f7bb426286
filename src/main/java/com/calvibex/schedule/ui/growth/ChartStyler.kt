/*
 * Gives line and bar charts one look: applyAxes sets shared axis, legend and grid styling, the
 * data-set builders turn (x, y) pairs into colored entries bound to the left or right axis, and
 * the apply methods attach the data and redraw. Callers style the chart, build sets, wrap them
 * with lineData or barData, then apply.
 */
package com.calvibex.schedule.ui.growth

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.calvibex.schedule.R
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet

/** 图表统一样式：坐标轴、折线与柱状数据集；点为 (x, y)，空列表也可 */
object ChartStyler {

    /** dual: a second y axis on the right for data sets built with axis 1, plus a legend. */
    fun applyAxes(chart: LineChart, dual: Boolean = false) {
        applyBase(chart, dual)
    }

    /** Bars grow from zero, so the axis starts there. */
    fun applyAxes(chart: BarChart) {
        applyBase(chart, false)
        // Fixes the minimum only; the maximum still follows the data.
        chart.axisLeft.axisMinimum = 0f
    }

    /** fillColorRes 0 draws no fill; axis 0 is the left y axis, 1 the right one. */
    fun lineDataSet(
        context: Context,
        points: List<Pair<Float, Float>>,
        @ColorRes lineColorRes: Int,
        @ColorRes fillColorRes: Int,
        axis: Int,
        label: String,
    ): LineDataSet = LineDataSet(points.map { Entry(it.first, it.second) }, label).apply {
        // One color serves the line and its point circles so both match.
        val lineColor = ContextCompat.getColor(context, lineColorRes)
        color = lineColor
        setCircleColor(lineColor)
        lineWidth = 2f
        circleRadius = 3f
        setDrawValues(false)
        axisDependency = axisOf(axis)
        // Fill is on only for a nonzero resource id, and the fill color is looked up only then,
        // since 0 is not a valid color resource.
        setDrawFilled(fillColorRes != 0)
        if (fillColorRes != 0) fillColor = ContextCompat.getColor(context, fillColorRes)
    }

    fun lineData(sets: List<LineDataSet>): LineData = LineData(sets)

    fun applyLineData(chart: LineChart, data: LineData) {
        chart.data = data
        // invalidate makes the chart redraw with the new data.
        chart.invalidate()
    }

    fun barDataSet(
        context: Context,
        points: List<Pair<Float, Float>>,
        @ColorRes colorRes: Int,
        axis: Int,
        label: String,
    ): BarDataSet = BarDataSet(points.map { BarEntry(it.first, it.second) }, label).apply {
        color = ContextCompat.getColor(context, colorRes)
        setDrawValues(false)
        axisDependency = axisOf(axis)
    }

    /**
     * Bar width is in x units: with bars at x = 1, 2, 3 each spans 0.6 and leaves a 0.4 gap to the
     * next.
     */
    fun barData(sets: List<BarDataSet>): BarData = BarData(sets).apply { barWidth = BAR_WIDTH }

    fun applyBarData(chart: BarChart, data: BarData) {
        chart.data = data
        chart.invalidate()
    }

    private fun applyBase(chart: BarLineChartBase<*>, dual: Boolean) {
        chart.description.isEnabled = false
        // The legend shows only in dual mode, where two data sets need telling apart.
        chart.legend.isEnabled = dual
        chart.setScaleEnabled(false)
        chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        chart.xAxis.setDrawGridLines(false)
        styleAxis(chart.xAxis, chart.context)
        styleAxis(chart.axisLeft, chart.context)
        // Without dual the right axis draws no labels, even for sets bound to axis 1.
        chart.axisRight.isEnabled = dual
        if (dual) {
            styleAxis(chart.axisRight, chart.context)
            // One set of grid lines is enough; the right axis only adds its labels.
            chart.axisRight.setDrawGridLines(false)
        }
    }

    private fun styleAxis(axis: AxisBase, context: Context) {
        axis.textColor = ContextCompat.getColor(context, R.color.chart_axis_text)
        axis.gridColor = ContextCompat.getColor(context, R.color.chart_grid)
    }

    /**
     * Only 1 selects the right axis; any other number, such as 0 or 2, falls back to left.
     */
    private fun axisOf(axis: Int) =
        if (axis == 1) YAxis.AxisDependency.RIGHT else YAxis.AxisDependency.LEFT

    private const val BAR_WIDTH = 0.6f
}
