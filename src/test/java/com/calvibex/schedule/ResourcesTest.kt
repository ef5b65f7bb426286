package com.calvibex.schedule

import android.app.Application
import android.view.ContextThemeWrapper
import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {

    private val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_BabySchedule)

    @Test
    fun materialButtonInflatesInAppTheme() {
        val button = MaterialButton(ctx).apply { text = ctx.getString(R.string.app_name) }
        assertEquals("宝宝日程", button.text.toString())
    }

    @Test
    fun formattedStringTakesItsArgument() {
        assertTrue(ctx.getString(R.string.splash_skip_with_seconds, 3).contains("3"))
    }
}
