/*
 * Runs a three-page onboarding ViewPager2 with a row of indicator dots, a skip label and a next
 * label. A page-change callback keeps the dot selection and the next or start text in step with
 * the current page. Next advances one page, or ends onboarding on the last page. Skip, back and
 * the last-page action all end through finishOnboarding, which records completion, returns
 * RESULT_OK and closes the activity.
 */
package com.calvibex.schedule.ui.onboarding

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.calvibex.schedule.R
import com.calvibex.schedule.util.OnboardingPrefs
import com.calvibex.schedule.util.SystemBars

class OnboardingActivity : AppCompatActivity() {

    private lateinit var pager: ViewPager2
    private lateinit var dotContainer: LinearLayout
    private lateinit var tvSkip: TextView
    private lateinit var tvNext: TextView

    /**
     * The order here is the page order. Its size sets the dot count, and its lastIndex decides
     * which page is last.
     */
    private val pages = listOf(
        OnboardingPagerAdapter.OnboardingPage(
            imageRes = R.drawable.img_onboard_moment,
            titleRes = R.string.onboard_page1_title,
            subtitleRes = R.string.onboard_page1_subtitle,
        ),
        OnboardingPagerAdapter.OnboardingPage(
            imageRes = R.drawable.img_onboard_flow,
            titleRes = R.string.onboard_page2_title,
            subtitleRes = R.string.onboard_page2_subtitle,
        ),
        OnboardingPagerAdapter.OnboardingPage(
            imageRes = R.drawable.img_onboard_insight,
            titleRes = R.string.onboard_page3_title,
            subtitleRes = R.string.onboard_page3_subtitle,
        ),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_onboarding)

        pager = findViewById(R.id.pager_onboarding)
        dotContainer = findViewById(R.id.dot_container)
        tvSkip = findViewById(R.id.tv_onboard_skip)
        tvNext = findViewById(R.id.tv_onboard_next)
        val root = findViewById<View>(R.id.onboarding_root)
        SystemBars.applySystemBarInsets(root, true, true, true)

        pager.adapter = OnboardingPagerAdapter(pages)
        // Dots are created once, before the callback is registered, so updateDots always has
        // children to mark.
        buildDots(pages.size)

        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateDots(position)
                updateNextLabel(position)
            }
        })

        tvSkip.setOnClickListener { finishOnboarding() }
        tvNext.setOnClickListener {
            // With three pages, lastIndex is 2. Taps on pages 0 and 1 advance, and a tap on page 2
            // finishes.
            if (pager.currentItem < pages.lastIndex) {
                pager.currentItem = pager.currentItem + 1
            } else {
                finishOnboarding()
            }
        }

        // Sets the state for page 0 directly instead of relying on the callback having fired for
        // the first page.
        updateDots(0)
        updateNextLabel(0)

        // Back finishes onboarding the same way as skip.
        onBackPressedDispatcher.addCallback(this) {
            finishOnboarding()
        }
    }

    /**
     * Builds count square dots with gaps only between them, so count dots get count minus 1 gaps.
     * The first dot starts selected.
     */
    private fun buildDots(count: Int) {
        dotContainer.removeAllViews()
        val size = resources.getDimensionPixelSize(R.dimen.onboard_dot_size)
        val gap = resources.getDimensionPixelSize(R.dimen.onboard_dot_gap)
        repeat(count) { i ->
            val dot = View(this)
            val lp = LinearLayout.LayoutParams(size, size)
            if (i > 0) lp.marginStart = gap
            dot.layoutParams = lp
            // How each dot looks in its selected and unselected states comes from this drawable,
            // driven by isSelected.
            dot.background = ContextCompat.getDrawable(dot.context, R.drawable.bg_onboard_dot)
            dot.isSelected = i == 0
            dotContainer.addView(dot)
        }
    }

    /**
     * Marks only the dot at selected. An index outside 0 until childCount leaves every dot
     * unselected.
     */
    private fun updateDots(selected: Int) {
        for (i in 0 until dotContainer.childCount) {
            dotContainer.getChildAt(i).isSelected = i == selected
        }
    }

    private fun updateNextLabel(position: Int) {
        // On the last page the next label shows the start text and skip is hidden. Any other page
        // shows next and skip.
        val isLast = position == pages.lastIndex
        tvNext.setText(
            if (isLast) R.string.onboard_action_start else R.string.onboard_action_next
        )
        tvSkip.visibility = if (isLast) View.GONE else View.VISIBLE
    }

    /**
     * Completion is recorded before the result is set and the activity finishes.
     */
    private fun finishOnboarding() {
        OnboardingPrefs.markCompleted()
        setResult(RESULT_OK)
        finish()
    }
}
