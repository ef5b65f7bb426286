// Stand-in for MPAndroidChart's data classes (com.github.PhilJay:MPAndroidChart 3.1.0), which no
// registry this machine reaches serves. It holds only the members ChartStyler uses, named as in
// the library.
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.components.YAxis

open class Entry(val x: Float, val y: Float)

class BarEntry(x: Float, y: Float) : Entry(x, y)

abstract class DataSet<T : Entry>(val values: List<T>, val label: String) {
    var color: Int = Color.rgb(140, 234, 255)
    var axisDependency: YAxis.AxisDependency = YAxis.AxisDependency.LEFT
    internal var drawValues = true

    fun setDrawValues(enabled: Boolean) {
        drawValues = enabled
    }
}

class LineDataSet(values: List<Entry>, label: String) : DataSet<Entry>(values, label) {
    /** In dp, as in the library. */
    var lineWidth: Float = 1f
    var circleRadius: Float = 4f
    var fillColor: Int = Color.rgb(140, 234, 255)
    internal var circleColor = Color.rgb(140, 234, 255)
    internal var drawFilled = false

    fun setCircleColor(color: Int) {
        circleColor = color
    }

    fun setDrawFilled(filled: Boolean) {
        drawFilled = filled
    }
}

class BarDataSet(values: List<BarEntry>, label: String) : DataSet<BarEntry>(values, label)

abstract class ChartData<T : DataSet<*>>(val dataSets: List<T>)

class LineData(dataSets: List<LineDataSet>) : ChartData<LineDataSet>(dataSets)

class BarData(dataSets: List<BarDataSet>) : ChartData<BarDataSet>(dataSets) {
    /** In x-axis units, as in the library. */
    var barWidth: Float = 0.85f
}
