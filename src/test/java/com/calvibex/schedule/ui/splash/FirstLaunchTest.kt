/*
 * Walks the splash screen's start-up paths under Robolectric: the privacy dialog, the onboarding
 * screen the splash starts and waits on, and the three-second countdown to the main screen. Time
 * passes only by idling the main looper. Each nextStartedActivity read takes the started intent
 * off the queue, so a null afterwards means nothing new was started. The two tests differ in
 * whether the agreement and onboarding flags are set before the splash is built.
 */
package com.calvibex.schedule.ui.splash

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.calvibex.schedule.R
import com.calvibex.schedule.ui.main.MainActivity
import com.calvibex.schedule.ui.onboarding.OnboardingActivity
import com.calvibex.schedule.util.OnboardingPrefs
import com.calvibex.schedule.util.PrivacyPrefs
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FirstLaunchTest {

    /**
     * Runs the main-looper tasks due within the given milliseconds, which is how the countdown's
     * seconds pass.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun SplashActivity.skip(): TextView = findViewById(R.id.tv_skip)

    private fun SplashActivity.label(seconds: Int) = getString(R.string.splash_skip_with_seconds, seconds)

    @Test
    fun firstLaunchGoesThroughPrivacyAndOnboardingThenCountsDownToMainOnce() {
        val refused = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Disagreeing closes the splash without storing agreement, so the next launch asks again.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_disagree).performClick()
        assertTrue(refused.isFinishing)
        assertFalse(PrivacyPrefs.isAgreed())

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val privacy = ShadowDialog.getLatestDialog()
        // Agree is pressed only after the box is checked.
        privacy.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        privacy.findViewById<View>(R.id.btn_agree).performClick()
        assertTrue(PrivacyPrefs.isAgreed())
        val toOnboarding = shadowOf(splash).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, toOnboarding.component?.className)

        // Back from onboarding without completing it: the splash keeps waiting.
        shadowOf(splash).receiveResult(toOnboarding, Activity.RESULT_CANCELED, null)
        // Five seconds is longer than the whole countdown, yet the skip label stays hidden and
        // nothing starts.
        idleFor(5_000)
        assertEquals(View.GONE, splash.skip().visibility)
        assertNull(shadowOf(splash).nextStartedActivity)

        // Skip ends onboarding as well as the last page's start does.
        val skipped = Robolectric.buildActivity(OnboardingActivity::class.java, toOnboarding).setup().get()
        skipped.findViewById<View>(R.id.tv_onboard_skip).performClick()
        assertTrue(skipped.isFinishing && OnboardingPrefs.isCompleted())
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, toOnboarding).setup().get()
        val next = onboarding.findViewById<TextView>(R.id.tv_onboard_next)
        // Two presses reach the page whose button reads start, where skip is hidden.
        next.performClick()
        next.performClick()
        assertEquals(onboarding.getString(R.string.onboard_action_start), next.text.toString())
        assertEquals(View.GONE, onboarding.findViewById<View>(R.id.tv_onboard_skip).visibility)
        next.performClick()
        assertTrue(onboarding.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(onboarding).resultCode)

        shadowOf(splash).receiveResult(toOnboarding, Activity.RESULT_OK, null)
        // Idling for zero runs the countdown's first tick, which shows three seconds.
        idleFor(0)
        assertEquals(splash.label(3), splash.skip().text.toString())
        idleFor(1_000)
        assertEquals(splash.label(2), splash.skip().text.toString())
        idleFor(1_000)
        assertEquals(splash.label(1), splash.skip().text.toString())
        assertNull(shadowOf(splash).nextStartedActivity)
        // The third second ends the countdown: main starts and the splash finishes.
        idleFor(1_000)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
        // A skip press after that starts nothing more.
        splash.skip().performClick()
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun aLaterLaunchGoesStraightToTheCountdownAndSkipOpensMainOnce() {
        PrivacyPrefs.markAgreed()
        OnboardingPrefs.markCompleted()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // With both flags set beforehand, no dialog appears and the countdown starts at three.
        idleFor(0)
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(splash.label(3), splash.skip().text.toString())
        splash.skip().performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        // The timer still running after a skip opens no second main screen.
        idleFor(5_000)
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
