/*
 * Shows the preset tags from SeedData followed by the tags from SettingsRepository that are not
 * presets, in the ll_items container. The add button passes the input text to
 * SettingsRepository.addTag, clears the field and redraws. Tapping a custom row opens a confirm
 * dialog whose positive button calls removeTag and redraws. Every change goes through render,
 * which rebuilds the whole list from the two sources instead of patching single rows, so the
 * screen always matches the stored tags after each action.
 */
package com.calvibex.schedule.ui.mine

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.calvibex.schedule.R
import com.calvibex.schedule.data.repository.SeedData
import com.calvibex.schedule.data.repository.SettingsRepository
import com.calvibex.schedule.ui.base.AuthActivity
import com.calvibex.schedule.util.SystemBars

/**
 * Lists the preset tags and the user's custom tags. Custom tags are added
 * through the input row and removed by tapping a row and confirming.
 */
class TagManagerActivity : AuthActivity() {

    // No refresh scope for this screen.
    override val refreshScope: Nothing? = null

    /**
     * Sets up the header and the input row, then draws the list once. Later redraws come only from
     * the add button and the delete confirmation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_simple_list)
        SystemBars.applySystemBarInsets(findViewById(R.id.top_bar), top = true, horizontal = true)

        findViewById<TextView>(R.id.tv_title).setText(R.string.tag_manager_title)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }

        // The layout's input row is used to add tags.
        val etAdd = findViewById<EditText>(R.id.et_add)
        etAdd.setHint(getString(R.string.tag_manager_add_hint))
        findViewById<TextView>(R.id.btn_add).setText(R.string.tag_manager_add)
        findViewById<View>(R.id.btn_add).setOnClickListener {
            // A null Editable becomes an empty string. The text is passed on as typed, with no
            // trimming or emptiness check here.
            val raw = etAdd.text?.toString() ?: ""
            SettingsRepository.addTag(raw)
            // The field is cleared and the list redrawn whether or not addTag stored anything.
            etAdd.setText("")
            render()
        }

        render()
    }

    private fun render() {
        val container = findViewById<LinearLayout>(R.id.ll_items)
        // Clearing first keeps repeated render calls from stacking duplicate sections and rows.
        container.removeAllViews()

        // ---- Seed tags ----
        val seed = SeedData.defaultTags()
        addSection(container, getString(R.string.tag_manager_preset))
        for (t in seed) addRow(container, t, removable = false)

        // ---- User-added ----
        addSection(container, getString(R.string.tag_manager_custom))
        val active = SettingsRepository.allTags()
        // Custom tags are every stored tag that is not a preset. For example, seed [A, B] and
        // allTags [A, B, C] give custom [C]. Presets are listed from SeedData itself, so they
        // appear even if allTags lacks them.
        val custom = active.filter { it !in seed }
        // With no custom tags, a caption placeholder takes the custom section's place, so that
        // heading is never left bare.
        if (custom.isEmpty()) {
            container.addView(TextView(this).apply {
                setText(R.string.tag_manager_empty)
                setTextAppearance(R.style.TextAppearance_BabySchedule_Caption)
                setPadding(
                    resources.getDimensionPixelSize(R.dimen.spacing_lg),
                    resources.getDimensionPixelSize(R.dimen.spacing_md),
                    resources.getDimensionPixelSize(R.dimen.spacing_lg),
                    resources.getDimensionPixelSize(R.dimen.spacing_md),
                )
            })
        } else {
            for (t in custom) addRow(container, t, removable = true)
        }
    }

    private fun addSection(container: LinearLayout, title: String) {
        container.addView(TextView(this).apply {
            text = title
            setTextAppearance(R.style.TextAppearance_BabySchedule_SectionTitle)
            val pad = resources.getDimensionPixelSize(R.dimen.spacing_lg)
            setPadding(pad, pad, pad, resources.getDimensionPixelSize(R.dimen.spacing_sm))
        })
    }

    /**
     * Adds one card-styled row. Only rows with removable set get a click listener, so preset rows
     * do nothing when tapped.
     */
    private fun addRow(container: LinearLayout, name: String, removable: Boolean) {
        container.addView(TextView(this).apply {
            text = name
            setTextAppearance(R.style.TextAppearance_BabySchedule_Body)
            setBackgroundResource(R.drawable.bg_card)
            val pad = resources.getDimensionPixelSize(R.dimen.spacing_lg)
            setPadding(pad, pad, pad, pad)
            // The bottom margin spaces stacked cards, and the last row also keeps it.
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply { bottomMargin = resources.getDimensionPixelSize(R.dimen.spacing_sm) }
            if (removable) {
                setOnClickListener {
                    // The dialog shows the tag name as its message. Confirm removes that exact
                    // name and redraws, while cancel only closes the dialog.
                    MaterialAlertDialogBuilder(this@TagManagerActivity)
                        .setTitle(R.string.common_delete)
                        .setMessage(name)
                        .setPositiveButton(R.string.common_confirm) { _, _ ->
                            SettingsRepository.removeTag(name)
                            render()
                        }
                        .setNegativeButton(R.string.common_cancel, null)
                        .show()
                }
            }
        })
    }
}
