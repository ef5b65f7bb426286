/*
 * Shows the outing checklist in a shared simple-list layout, where the user can add items, tick or
 * untick them, and delete items that are not presets. render clears the container and builds one
 * row per item returned by OutingRepository.all(). Adding and deleting change the repository first
 * and then call render again. Ticking only toggles the item in the repository, since the checkbox
 * already shows its new state.
 */
package com.calvibex.schedule.ui.mine

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.setPadding
import com.calvibex.schedule.R
import com.calvibex.schedule.data.repository.OutingRepository
import com.calvibex.schedule.ui.base.AuthActivity
import com.calvibex.schedule.util.SystemBars

class OutingListActivity : AuthActivity() {
    /**
     * The type Nothing? permits only null, so this screen declares no refresh scope.
     */
    override val refreshScope: Nothing? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_simple_list)
        // Insets go only to the top bar, on its top and sides, and the bottom edge is left
        // untouched.
        SystemBars.applySystemBarInsets(findViewById<View>(R.id.top_bar), top = true, bottom = false, horizontal = true)
        findViewById<TextView>(R.id.tv_title).setText(R.string.outing_title)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<EditText>(R.id.et_add).hint = getString(R.string.outing_add_hint)
        findViewById<TextView>(R.id.btn_add).setText(R.string.outing_add)
        findViewById<View>(R.id.btn_add).setOnClickListener {
            val input = findViewById<EditText>(R.id.et_add)
            // A null text is passed on as an empty string; any check for blank titles would have
            // to happen in the repository.
            OutingRepository.add(input.text?.toString() ?: "")
            input.setText("")
            render()
        }
        render()
    }

    private fun render() {
        val container = findViewById<LinearLayout>(R.id.ll_items)
        // Clearing first keeps repeated renders from appending duplicate rows.
        container.removeAllViews()
        OutingRepository.all().forEach { item ->
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setBackgroundResource(R.drawable.bg_card)
                setPadding(resources.getDimensionPixelSize(R.dimen.spacing_md))
                layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                    bottomMargin = resources.getDimensionPixelSize(R.dimen.spacing_sm)
                }
            }
            row.addView(CheckBox(this).apply {
                // The checked state is set before the listener is attached, so setting it does not
                // fire a toggle.
                isChecked = item.checked
                // The new checked value is ignored, and the repository flips the item by id, so
                // the box and the stored flag stay in step only while each click toggles exactly
                // once.
                setOnCheckedChangeListener { _, _ -> OutingRepository.toggle(item.id) }
            })
            row.addView(TextView(this).apply {
                // Zero width with weight 1 lets the title take the remaining space, which pushes
                // the delete label to the row's end.
                layoutParams = LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)
                text = item.title
                setTextAppearance(R.style.TextAppearance_BabySchedule_Body)
            })
            // Preset items get no delete label, so they cannot be removed from this screen.
            if (!item.preset) {
                row.addView(TextView(this).apply {
                    setText(R.string.common_delete)
                    setTextAppearance(R.style.TextAppearance_BabySchedule_Caption)
                    setOnClickListener {
                        OutingRepository.remove(item.id)
                        render()
                    }
                })
            }
            container.addView(row)
        }
    }
}
