package com.calvibex.schedule

import android.view.ContextThemeWrapper
import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {

    @Test
    fun materialViewShowsAppTextsInAppTheme() {
        val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_BabySchedule)
        val button = MaterialButton(ctx).apply { text = ctx.getString(R.string.app_name) }
        assertEquals("宝宝日程", button.text.toString())
        button.text = ctx.getString(R.string.splash_skip_with_seconds, 3)
        assertEquals(true, button.text.contains("3"))
    }
}
