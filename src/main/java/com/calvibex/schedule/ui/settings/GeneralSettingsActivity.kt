/*
 * Builds a settings screen with three titled groups. The appearance and about rows are read-only
 * descriptions, while the default-tab row opens a single-choice dialog. The default tab is stored
 * in SettingsRepository as an index into TAB_LABEL_RES, and that same array supplies both the row
 * description and the dialog labels. setContentView must run before the build methods, because
 * each one finds its group by id. buildDefaultGroup also keeps its row in defaultTabRow, which the
 * dialog callback later rebinds to show the new choice.
 */
package com.calvibex.schedule.ui.settings

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.calvibex.schedule.R
import com.calvibex.schedule.data.repository.SettingsRepository
import com.calvibex.schedule.ui.widget.SettingGroupView
import com.calvibex.schedule.ui.widget.SettingRowView
import com.calvibex.schedule.util.SystemBars

/** 通用设置 —— 普通设置分组。 */
class GeneralSettingsActivity : AppCompatActivity() {

    /**
     * Assigned in buildDefaultGroup during onCreate and read only from a click on that row, so it
     * is set before pickDefaultTab uses it.
     */
    private lateinit var defaultTabRow: SettingRowView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_general_settings)
        // Insets go only to the top bar, on its top and horizontal edges; its bottom edge gets
        // none.
        SystemBars.applySystemBarInsets(
            findViewById(R.id.top_bar), top = true, bottom = false, horizontal = true,
        )
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }

        // Each builder fills its own group container from the inflated layout; only
        // buildDefaultGroup leaves state behind, in defaultTabRow.
        buildAppearanceGroup()
        buildDefaultGroup()
        buildAboutGroup()
    }

    /** 外观：主题与语言。 */
    private fun buildAppearanceGroup() {
        val group = findViewById<SettingGroupView>(R.id.group_appearance)
        group.setGroupTitle(getString(R.string.general_group_appearance))
        group.addRow(lockedRow(
            getString(R.string.general_theme),
            getString(R.string.general_theme_value),
            getString(R.string.general_theme_desc),
        ))
        group.addRow(lockedRow(
            getString(R.string.general_language),
            getString(R.string.general_language_value),
            getString(R.string.general_language_desc),
        ))
    }

    /** 默认：默认首页标签。 */
    private fun buildDefaultGroup() {
        val group = findViewById<SettingGroupView>(R.id.group_default)
        group.setGroupTitle(getString(R.string.general_group_default))

        val row = SettingRowView(this)
        // The stored index picks the label resource. For example, index 2 resolves
        // R.string.tab_growth, and that text is formatted into general_default_tab_desc.
        row.bindWithIcon(
            iconRes = R.drawable.ic_mine_settings,
            iconTintRes = R.color.brand_primary,
            title = getString(R.string.general_default_tab),
            desc = getString(
                R.string.general_default_tab_desc,
                getString(TAB_LABEL_RES[SettingsRepository.defaultTabIndex()]),
            ),
        )
        // This row is the only one on the screen given a click action.
        row.setOnClickListener { pickDefaultTab() }
        defaultTabRow = row
        group.addRow(row)
    }

    /** 关于：版本信息。 */
    private fun buildAboutGroup() {
        val group = findViewById<SettingGroupView>(R.id.group_about)
        group.setGroupTitle(getString(R.string.general_group_about))
        // The version text is used twice: once as the row value and once as the format argument of
        // general_version_desc.
        group.addRow(lockedRow(
            getString(R.string.general_version),
            "1.0.0",
            getString(R.string.general_version_desc, "1.0.0"),
        ))
    }

    /** 只读行：仅作说明，不可点、不显示箭头。 */
    private fun lockedRow(title: String, value: String, desc: String): SettingRowView =
        SettingRowView(this).apply {
            // Value and explanation share one description line. For example, value "1.0.0" with
            // desc "X" becomes "1.0.0 · X".
            bindWithIcon(
                iconRes = R.drawable.ic_mine_settings,
                iconTintRes = R.color.brand_primary,
                title = title,
                desc = "$value · $desc",
            )
            // No arrow and not clickable, so the row neither suggests nor reacts to taps.
            hideArrow()
            isClickable = false
        }

    /** 选择默认首页标签。 */
    private fun pickDefaultTab() {
        // The stored index decides which item the single-choice list shows as already checked.
        val current = SettingsRepository.defaultTabIndex()
        // Labels follow TAB_LABEL_RES order, so the index the dialog reports maps straight back
        // into that array.
        val labels = TAB_LABEL_RES.map { getString(it) }.toTypedArray()
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.general_default_tab)
            .setSingleChoiceItems(labels, current) { dialog, pickIndex ->
                SettingsRepository.setDefaultTabIndex(pickIndex)
                // The row was built once in buildDefaultGroup, so rebinding it here is what
                // refreshes its description without recreating the screen.
                defaultTabRow.bindWithIcon(
                    iconRes = R.drawable.ic_mine_settings,
                    iconTintRes = R.color.brand_primary,
                    title = getString(R.string.general_default_tab),
                    desc = getString(R.string.general_default_tab_desc, getString(TAB_LABEL_RES[pickIndex])),
                )
                // Dismissing on selection makes one tap both save and close. Cancel closes the
                // dialog without saving anything.
                dialog.dismiss()
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    /**
     * The position in TAB_LABEL_RES is the value saved as the default tab index: 0 is tab_home and
     * 4 is tab_mine.
     */
    companion object {
        /** 默认首页标签可选项。 */
        private val TAB_LABEL_RES = intArrayOf(
            R.string.tab_home,
            R.string.tab_record,
            R.string.tab_growth,
            R.string.tab_album,
            R.string.tab_mine,
        )
    }
}
