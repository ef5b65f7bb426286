/*
 * Builds a static help screen of two groups of collapsible question-and-answer rows. onCreate sets
 * up the edge-to-edge layout, back button and group headers, then passes each container and its
 * list of string-resource pairs to buildGroup. buildGroup fills the container through buildFaqRow
 * and divider. Each row keeps its own open or closed state in its answer view's visibility, and
 * every answer starts hidden when its row is built.
 */
package com.calvibex.schedule.ui.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.calvibex.schedule.R
import com.calvibex.schedule.ui.widget.SectionHeaderView
import com.calvibex.schedule.util.SystemBars

/**
 * 帮助与反馈：可折叠 FAQ，纯静态内容。
 */
class HelpActivity : AppCompatActivity() {

    /**
     * Pairs a question with its answer as string resource ids, which are turned into text with
     * getString when the row is built.
     */
    private data class FaqItem(
        @StringRes val questionRes: Int,
        @StringRes val answerRes: Int
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_help)

        /**
         * Only the top bar gets the top system-bar inset; no bottom inset is applied here.
         */
        SystemBars.applySystemBarInsets(findViewById<View>(R.id.top_bar), top = true, bottom = false)

        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }

        findViewById<SectionHeaderView>(R.id.header_start)
            .setTitle(getString(R.string.help_group_start))
        findViewById<SectionHeaderView>(R.id.header_faq)
            .setTitle(getString(R.string.help_group_faq))

        buildGroup(
            findViewById(R.id.ll_group_start),
            listOf(
                FaqItem(R.string.help_q_first_record, R.string.help_a_first_record),
                FaqItem(R.string.help_q_multi_baby, R.string.help_a_multi_baby),
                FaqItem(R.string.help_q_milestone, R.string.help_a_milestone)
            )
        )

        buildGroup(
            findViewById(R.id.ll_group_faq),
            listOf(
                FaqItem(R.string.help_q_offline, R.string.help_a_offline),
                FaqItem(R.string.help_q_age, R.string.help_a_age),
                FaqItem(R.string.help_q_privacy, R.string.help_a_privacy),
                FaqItem(R.string.help_q_promo, R.string.help_a_promo)
            )
        )
    }

    /**
     * Clears the container first, so calling this again replaces the rows instead of adding to
     * them. Three items give five children: row, divider, row, divider, row.
     */
    private fun buildGroup(container: LinearLayout, items: List<FaqItem>) {
        container.removeAllViews()
        items.forEachIndexed { index, item ->
            if (index > 0) {
                container.addView(divider())
            }
            container.addView(buildFaqRow(item))
        }
    }

    private fun buildFaqRow(item: FaqItem): View {
        val row = LayoutInflater.from(this).inflate(R.layout.item_help_faq, null, false)
        val question = row.findViewById<TextView>(R.id.tv_question)
        val answer = row.findViewById<TextView>(R.id.tv_answer)
        val arrow = row.findViewById<ImageView>(R.id.iv_arrow)

        question.text = getString(item.questionRes)
        answer.text = getString(item.answerRes)
        answer.visibility = View.GONE

        // The answer's visibility is the only state. A closed row shows the answer, turns the
        // arrow to 90 degrees and labels it with the collapse text. An open row reverses all
        // three.
        row.setOnClickListener {
            val expanded = answer.visibility == View.VISIBLE
            answer.visibility = if (expanded) View.GONE else View.VISIBLE
            arrow.rotation = if (expanded) 0f else 90f
            arrow.contentDescription = getString(
                if (expanded) R.string.help_expand else R.string.help_collapse
            )
        }
        return row
    }

    private fun divider(): View {
        // The height is a dimension resource converted to whole pixels, and the width fills the
        // container.
        val h = resources.getDimensionPixelSize(R.dimen.hairline_height)
        return View(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                h
            )
            setBackgroundColor(getColor(R.color.hairline_divider))
        }
    }
}
