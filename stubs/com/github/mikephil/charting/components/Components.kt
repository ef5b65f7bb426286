// Stand-in for MPAndroidChart's components (com.github.PhilJay:MPAndroidChart 3.1.0), which no
// registry this machine reaches serves. It holds only the members ChartStyler uses, named as in
// the library.
package com.github.mikephil.charting.components

import android.graphics.Color

abstract class ComponentBase {
    var isEnabled: Boolean = true
    var textColor: Int = Color.BLACK
}

class Description : ComponentBase()

class Legend : ComponentBase()

abstract class AxisBase : ComponentBase() {
    var gridColor: Int = Color.GRAY
    internal var drawGridLines = true
    internal var hasAxisMinimum = false

    /** Setting it fixes the lower end of the axis; otherwise the data's minimum is used. */
    var axisMinimum: Float = 0f
        set(value) {
            field = value
            hasAxisMinimum = true
        }

    fun setDrawGridLines(enabled: Boolean) {
        drawGridLines = enabled
    }
}

class XAxis : AxisBase() {
    enum class XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    var position: XAxisPosition = XAxisPosition.TOP
}

class YAxis(val axisDependency: AxisDependency) : AxisBase() {
    enum class AxisDependency { LEFT, RIGHT }
}
