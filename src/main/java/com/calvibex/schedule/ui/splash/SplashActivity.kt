/*
 * Gates entry to MainActivity behind privacy consent, then onboarding, then a three-second
 * countdown. onCreate either proceeds at once when consent is already stored or shows the privacy
 * dialog. Declining finishes the whole task, while agreeing runs the same path as stored consent.
 * If onboarding is incomplete, OnboardingActivity is launched, and the countdown starts only if it
 * reports completion on return. The countdown finishing and a tap on the skip label both end in
 * tryNavigateToMain, whose flags let navigation happen once.
 */
package com.calvibex.schedule.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.calvibex.schedule.R
import com.calvibex.schedule.ui.main.MainActivity
import com.calvibex.schedule.ui.onboarding.OnboardingActivity
import com.calvibex.schedule.ui.privacy.PrivacyGuideDialog
import com.calvibex.schedule.util.OnboardingPrefs
import com.calvibex.schedule.util.PrivacyPrefs
import com.calvibex.schedule.util.SystemBars

/**
 * 开屏页：先引导用户同意隐私协议，未完成引导时先展示引导页，之后进行 3 秒倒计时再进入主页面。
 * 用户可点击“跳过”提前进入主页面。
 */
class SplashActivity : AppCompatActivity() {

    private lateinit var tvSkip: TextView

    /**
     * Set only after consent, whether stored earlier or given in the dialog; tryNavigateToMain
     * refuses to leave without it.
     */
    private var hasAgreed = false
    /**
     * Ensures the shared timer is started at most once even if both entry paths reach
     * startSplashCountdown.
     */
    private var countdownStarted = false
    /**
     * Prevents a second MainActivity launch when a skip tap and onFinish both fire.
     */
    private var hasNavigated = false

    private val onboardingLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) {
        // Onboarding completion is read back from prefs rather than from the activity result code.
        if (OnboardingPrefs.isCompleted()) {
            startSplashCountdown()
        }
    }

    private val countDownTimer = object : CountDownTimer(3000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Rounds up so the label counts 3, 2, 1: 2999 ms gives 2 + 1 = 3, and 1999 ms gives 2.
            val seconds = (millisUntilFinished / 1000L + 1L).toInt()
            tvSkip.text = getString(R.string.splash_skip_with_seconds, seconds)
            tvSkip.isVisible = true
        }

        override fun onFinish() {
            tvSkip.text = getString(R.string.splash_skip)
            tvSkip.isVisible = true
            tryNavigateToMain()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_splash)

        tvSkip = findViewById(R.id.tv_skip)
        SystemBars.applySystemBarInsets(
            tvSkip,
            top = true,
            horizontal = true,
        )

        tvSkip.setOnClickListener {
            countDownTimer.cancel()
            tryNavigateToMain()
        }

        // Stays hidden until the first tick, so it cannot be tapped during the privacy dialog or
        // onboarding.
        tvSkip.isGone = true

        if (PrivacyPrefs.isAgreed()) {
            hasAgreed = true
            proceedAfterPrivacyAgreed()
        } else {
            showPrivacyDialog()
        }
    }

    private fun showPrivacyDialog() {
        PrivacyGuideDialog.show(
            context = this,
            onAgree = {
                PrivacyPrefs.markAgreed()
                hasAgreed = true
                proceedAfterPrivacyAgreed()
            },
            onDisagree = {
                finishAffinity()
            },
        )
    }

    private fun proceedAfterPrivacyAgreed() {
        if (OnboardingPrefs.isCompleted()) {
            startSplashCountdown()
        } else {
            onboardingLauncher.launch(Intent(this, OnboardingActivity::class.java))
        }
    }

    private fun startSplashCountdown() {
        if (countdownStarted) return
        countdownStarted = true
        countDownTimer.start()
    }

    private fun tryNavigateToMain() {
        if (hasNavigated) return
        if (!hasAgreed) return
        hasNavigated = true
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        // Cancelling stops a pending onTick or onFinish from touching views or starting
        // MainActivity after destruction.
        countDownTimer.cancel()
        super.onDestroy()
    }
}
