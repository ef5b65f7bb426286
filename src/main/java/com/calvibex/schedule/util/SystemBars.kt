package com.calvibex.schedule.util

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/** 沉浸式系统栏：内容画到系统栏之下，再由顶栏、底栏等各自让出系统栏的高度 */
object SystemBars {

    /**
     * Lays the window out behind the system bars. applyTop makes the status bar transparent and
     * applyBottom the navigation bar, both with dark icons for the app's light pages; a bar left
     * out keeps the theme's colour.
     */
    fun enableEdgeToEdge(activity: Activity, applyTop: Boolean = true, applyBottom: Boolean = true) {
        val window = activity.window
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        if (applyTop) {
            window.statusBarColor = Color.TRANSPARENT
            controller.isAppearanceLightStatusBars = true
        }
        if (applyBottom) {
            window.navigationBarColor = Color.TRANSPARENT
            controller.isAppearanceLightNavigationBars = true
        }
    }

    /**
     * Adds the system bar insets of the chosen sides to the view's own padding (read once, here,
     * so repeated inset passes do not stack). adjustHeight also grows a fixed-height bar by the
     * top and bottom insets; a wrap_content view grows by its padding alone. The insets are
     * passed on unconsumed, so other views can take them too.
     */
    fun applySystemBarInsets(
        view: View,
        top: Boolean = false,
        bottom: Boolean = false,
        horizontal: Boolean = false,
        adjustHeight: Boolean = false,
    ) {
        val left = view.paddingLeft
        val right = view.paddingRight
        val topPad = view.paddingTop
        val bottomPad = view.paddingBottom
        val baseHeight = view.layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val t = if (top) bars.top else 0
            val b = if (bottom) bars.bottom else 0
            v.setPadding(
                left + if (horizontal) bars.left else 0,
                topPad + t,
                right + if (horizontal) bars.right else 0,
                bottomPad + b,
            )
            if (adjustHeight && baseHeight > 0) {
                v.layoutParams = v.layoutParams.apply { height = baseHeight + t + b }
            }
            insets
        }
        ViewCompat.requestApplyInsets(view)
    }
}
