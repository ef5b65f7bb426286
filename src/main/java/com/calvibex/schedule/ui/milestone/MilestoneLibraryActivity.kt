/*
 * Shows a two-tab milestone screen: the preset tab lists seed presets grouped into age-month
 * ranges, and the achieved tab lists milestones recorded for the current baby. Each render clears
 * the content container and rebuilds every row from repository state; it runs on resume, on a tab
 * switch and after each successful save, edit or delete. Every mutating button goes through
 * requireLogin, and the write methods check AuthGuard again before calling MilestoneRepository
 * inside lifecycleScope. An auth-required failure hands the same call to onAuthRequired, so it can
 * run again with the same arguments.
 */
package com.calvibex.schedule.ui.milestone

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.Milestone
import com.calvibex.schedule.data.model.MilestonePreset
import com.calvibex.schedule.data.repository.BabyRepository
import com.calvibex.schedule.data.repository.MilestoneRepository
import com.calvibex.schedule.data.repository.SeedData
import com.calvibex.schedule.data.repository.SyncCoordinator
import com.calvibex.schedule.net.api.AuthRequiredException
import com.calvibex.schedule.ui.base.AuthActivity
import com.calvibex.schedule.ui.login.AuthGuard
import com.calvibex.schedule.ui.widget.FieldInputView
import com.calvibex.schedule.ui.widget.SectionHeaderView
import com.calvibex.schedule.ui.widget.SegmentedControlView
import com.calvibex.schedule.util.DateUtils
import com.calvibex.schedule.util.SystemBars
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.UUID

/**
 * Milestone library: preset achievement + achieved history management.
 *
 * logged-out users remain browse-only and all mutation actions trigger login.
 */
class MilestoneLibraryActivity : AuthActivity() {

    /**
     * TAB_PRESET is the only index checked, so any other tab index renders the achieved tab;
     * PRESET_GROUPS fixes the order of preset sections as the enum's declaration order.
     */
    private companion object {
        const val TAB_PRESET = 0
        val PRESET_GROUPS = PresetGroup.values().toList()
    }

    /**
     * Month ranges are inclusive and follow each other from 0 upward, so any non-negative age
     * lands in exactly one group (6 goes to GROUP_4_6, 13 to GROUP_13_18); a negative ageMonths
     * matches none, and that preset is never shown.
     */
    private enum class PresetGroup(
        val labelRes: Int,
        val from: Int,
        val to: Int
    ) {
        GROUP_0_3(R.string.milestone_lib_group_0_3, 0, 3),
        GROUP_4_6(R.string.milestone_lib_group_4_6, 4, 6),
        GROUP_7_9(R.string.milestone_lib_group_7_9, 7, 9),
        GROUP_10_12(R.string.milestone_lib_group_10_12, 10, 12),
        GROUP_13_18(R.string.milestone_lib_group_13_18, 13, 18),
        /**
         * The Int.MAX_VALUE upper bound leaves the last group open-ended, so any age of 19 or more
         * matches it.
         */
        GROUP_19_PLUS(R.string.milestone_lib_group_19_plus, 19, Int.MAX_VALUE);

        fun matches(ageMonths: Int): Boolean = ageMonths in from..to
    }

    /**
     * Starts at TAB_PRESET to agree with selectSegment in onCreate; only the segment callback
     * changes it, and it is not written to the saved state bundle.
     */
    private var tabIndex = TAB_PRESET

    private lateinit var contentContainer: LinearLayout
    private lateinit var emptyView: TextView

    override val refreshScope: SyncCoordinator.SyncScope =
        SyncCoordinator.SyncScope.MILESTONE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_milestone_library)
        // Only the top bar receives insets, on its top and horizontal edges; the content area gets
        // none here.
        SystemBars.applySystemBarInsets(
            findViewById(R.id.top_bar),
            top = true,
            horizontal = true,
        )

        contentContainer = findViewById(R.id.ll_content)
        emptyView = findViewById(R.id.tv_empty)

        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }

        val segment = findViewById<SegmentedControlView>(R.id.segment_tab)
        // Label order must match the tab indices: position 0 is TAB_PRESET and position 1 falls
        // through to the achieved tab in render.
        segment.setup(
            listOf(
                getString(R.string.milestone_lib_tab_preset),
                getString(R.string.milestone_lib_tab_achieved)
            )
        )
        segment.selectSegment(TAB_PRESET)
        // The listener is attached after selectSegment, so the initial selection does not reach
        // it; the first render comes from onResume.
        segment.onSegmentSelected = { position ->
            tabIndex = position
            render()
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding on every resume makes the lists reflect repository state each time the screen
        // returns to the foreground.
        render()
    }

    private fun render() {
        // Both tab renderers only append views, so without this clear every render would stack a
        // second copy of the rows.
        contentContainer.removeAllViews()
        if (tabIndex == TAB_PRESET) {
            renderPresets()
        } else {
            renderAchieved()
        }
    }

    /**
     * An empty seed list shows the empty view and adds nothing; a group with no matching presets
     * gets neither a header nor a card.
     */
    private fun renderPresets() {
        val presets = SeedData.milestonePresets()
        if (presets.isEmpty()) {
            showEmpty(true)
            return
        }
        showEmpty(false)
        for (group in PRESET_GROUPS) {
            // Each group filters the whole preset list again, which is one pass per group;
            // non-overlapping ranges mean each preset appears in at most one card.
            val groupPresets = presets.filter { group.matches(it.ageMonths) }
            if (groupPresets.isEmpty()) continue
            contentContainer.addView(buildGroupHeader(getString(group.labelRes)))
            contentContainer.addView(buildRowCard(groupPresets.map { buildPresetRow(it) }))
        }
    }

    private fun renderAchieved() {
        val babyId = BabyRepository.currentId()
        // Keeps only milestones whose babyId equals the current baby id, in the order the
        // repository returns them, all in one card under one header.
        val achieved = MilestoneRepository.all().filter { it.babyId == babyId }
        if (achieved.isEmpty()) {
            showEmpty(true)
            return
        }
        showEmpty(false)
        contentContainer.addView(buildGroupHeader(getString(R.string.milestone_lib_tab_achieved)))
        contentContainer.addView(buildRowCard(achieved.map { buildAchievedRow(it) }))
    }

    private fun buildGroupHeader(title: String): View {
        return SectionHeaderView(this).apply {
            setTitle(title)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = resources.getDimensionPixelSize(R.dimen.spacing_md)
                bottomMargin = resources.getDimensionPixelSize(R.dimen.spacing_sm)
            }
        }
    }

    /**
     * A divider goes before every row except the first, so n rows produce n-1 dividers and a
     * single row gets none.
     */
    private fun buildRowCard(rows: List<View>): View {
        val card = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            val pad = resources.getDimensionPixelSize(R.dimen.spacing_md)
            setPadding(pad, pad, pad, pad)
        }
        rows.forEachIndexed { index, row ->
            if (index > 0) card.addView(divider())
            card.addView(row)
        }
        return card
    }

    private fun buildPresetRow(preset: MilestonePreset): View {
        // Inflating with contentContainer as the parent but attachToRoot false resolves the row's
        // layout params without attaching it; buildRowCard adds it to the card later.
        val row = LayoutInflater.from(this)
            .inflate(R.layout.item_milestone_row, contentContainer, false)
        row.findViewById<TextView>(R.id.tv_title).text = preset.title
        row.findViewById<TextView>(R.id.tv_desc).text =
            getString(R.string.milestone_lib_preset_desc, preset.ageMonths)
        row.findViewById<TextView>(R.id.btn_action).apply {
            text = getString(R.string.milestone_lib_achieve)
            setOnClickListener { requireLogin { pickAchieveDate(preset) } }
        }
        return row
    }

    private fun buildAchievedRow(milestone: Milestone): View {
        // Reuses the preset row layout: the secondary button is made visible for editing, and the
        // primary button becomes delete.
        val row = LayoutInflater.from(this)
            .inflate(R.layout.item_milestone_row, contentContainer, false)
        row.findViewById<TextView>(R.id.tv_title).text = milestone.title
        val dateText = DateUtils.dateText(milestone.timestamp)
        row.findViewById<TextView>(R.id.tv_desc).text =
            getString(R.string.milestone_lib_achieved_desc, dateText, milestone.ageText)

        row.findViewById<TextView>(R.id.btn_action_secondary).apply {
            visibility = View.VISIBLE
            text = getString(R.string.milestone_lib_edit)
            setOnClickListener { requireLogin { showEditDialog(milestone) } }
        }
        row.findViewById<TextView>(R.id.btn_action).apply {
            text = getString(R.string.milestone_lib_delete)
            setOnClickListener { requireLogin { confirmDelete(milestone) } }
        }
        return row
    }

    private fun showEmpty(empty: Boolean) {
        emptyView.visibility = if (empty) View.VISIBLE else View.GONE
    }

    private fun pickAchieveDate(preset: MilestonePreset) {
        // The picker opens on today's date. The callback overwrites only year, month and day, so
        // the saved timestamp keeps the time of day at which the picker opened. The month is the
        // same zero-based value Calendar uses, so it is passed through unchanged.
        val calendar = Calendar.getInstance()
        val picker = DatePickerDialog(
            this,
            { _, year, month, day ->
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, day)
                achieve(preset, calendar.timeInMillis)
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).apply { setTitle(R.string.milestone_lib_date_picker_title) }
        picker.show()
    }

    private fun achieve(preset: MilestonePreset, timestamp: Long) {
        // Login is checked again when the write is about to happen; if it fails, the same call is
        // deferred through requireLogin and nothing is saved now.
        if (!AuthGuard.isLoggedIn()) {
            requireLogin { achieve(preset, timestamp) }
            return
        }
        val baby = BabyRepository.current()
        // With no current baby, ageMonths falls back to 0, ageText to an empty string and babyId
        // to an empty string; with a birth time that gives 1 year 3 months, ageMonths is 15.
        val ageMonths = baby?.let { ageMonthsAt(it.birthTimeMs, timestamp) } ?: 0
        val ageText = baby?.let { DateUtils.ageText(it.birthTimeMs, timestamp) }.orEmpty()
        lifecycleScope.launch {
            // A new random id is made on every call, and this screen does not look for an existing
            // milestone with the same title, so achieving one preset twice records two milestones.
            val milestone = Milestone(
                id = UUID.randomUUID().toString(),
                title = preset.title,
                timestamp = timestamp,
                ageText = ageText,
                ageMonths = ageMonths,
                babyId = baby?.id.orEmpty(),
            )
            MilestoneRepository.achieve(milestone).onSuccess {
                Toast.makeText(
                    this@MilestoneLibraryActivity,
                    getString(R.string.milestone_lib_achieved_toast, preset.title),
                    Toast.LENGTH_SHORT
                ).show()
                // Render runs only on success, which refreshes whichever tab is showing.
                render()
            }.onFailure { err ->
                if (AuthRequiredException.isAuthRequired(err)) {
                    // The same preset and picked timestamp are replayed once authentication
                    // completes, so the user does not pick the date again.
                    onAuthRequired { achieve(preset, timestamp) }
                } else {
                    Toast.makeText(
                        this@MilestoneLibraryActivity,
                        R.string.milestone_lib_achieve_failed,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    private fun showEditDialog(milestone: Milestone) {
        // Inflated with no parent because the dialog supplies the container for the view.
        val dialogContent = LayoutInflater.from(this)
            .inflate(R.layout.dialog_edit_milestone, null, false)
        val titleField = dialogContent.findViewById<FieldInputView>(R.id.field_title).apply {
            setFieldLabel(getString(R.string.milestone_lib_field_title))
            setFieldValue(milestone.title)
        }
        val dateField = dialogContent.findViewById<FieldInputView>(R.id.field_date).apply {
            setFieldLabel(getString(R.string.milestone_lib_field_date))
            setReadOnly(true)
        }

        // This local holds the latest picked date; the picker callback and the save button both
        // capture it, so Save uses the last pick, and Cancel drops it with the dialog.
        var selectedTimestamp = milestone.timestamp
        refreshDateField(dateField, selectedTimestamp)
        dateField.setOnReadOnlyClick {
            // The picker opens on the currently selected date rather than today, and the original
            // time of day carries over into the new timestamp.
            val calendar = Calendar.getInstance().apply { timeInMillis = selectedTimestamp }
            DatePickerDialog(
                this,
                { _, year, month, day ->
                    calendar.set(Calendar.YEAR, year)
                    calendar.set(Calendar.MONTH, month)
                    calendar.set(Calendar.DAY_OF_MONTH, day)
                    selectedTimestamp = calendar.timeInMillis
                    refreshDateField(dateField, selectedTimestamp)
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ).apply { setTitle(R.string.milestone_lib_date_picker_title) }.show()
        }

        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.milestone_lib_edit_title)
            .setView(dialogContent)
            .setPositiveButton(R.string.common_save) { _, _ ->
                val newTitle = titleField.fieldValue
                // Only an exactly empty title is rejected, with a toast and no save; a title of
                // spaces is saved as typed.
                if (newTitle.isEmpty()) {
                    Toast.makeText(this, R.string.milestone_lib_edit_empty, Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // Save passes the original milestone so saveEdit can copy it, keeping its id and
                // babyId.
                saveEdit(milestone, newTitle, selectedTimestamp)
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    private fun refreshDateField(field: FieldInputView, timestamp: Long) {
        field.setFieldValue(DateUtils.dateText(timestamp))
    }

    private fun saveEdit(milestone: Milestone, newTitle: String, newTimestamp: Long) {
        if (!AuthGuard.isLoggedIn()) {
            requireLogin { saveEdit(milestone, newTitle, newTimestamp) }
            return
        }
        val baby = BabyRepository.current()
        // Unlike achieve, a missing current baby keeps the milestone's previous age values instead
        // of resetting them to 0 and empty.
        val ageMonths = baby?.let { ageMonthsAt(it.birthTimeMs, newTimestamp) }
            ?: milestone.ageMonths
        val ageText = baby?.let { DateUtils.ageText(it.birthTimeMs, newTimestamp) }
            ?: milestone.ageText
        lifecycleScope.launch {
            val updated = milestone.copy(
                title = newTitle,
                timestamp = newTimestamp,
                ageText = ageText,
                ageMonths = ageMonths
            )
            MilestoneRepository.update(updated).onSuccess {
                Toast.makeText(
                    this@MilestoneLibraryActivity,
                    R.string.milestone_lib_updated,
                    Toast.LENGTH_SHORT
                ).show()
                // Rebuilds the list so the achieved tab shows the new title, date and age text.
                render()
            }.onFailure { err ->
                if (AuthRequiredException.isAuthRequired(err)) {
                    onAuthRequired { saveEdit(milestone, newTitle, newTimestamp) }
                } else {
                    Toast.makeText(
                        this@MilestoneLibraryActivity,
                        R.string.milestone_lib_update_failed,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    private fun confirmDelete(milestone: Milestone) {
        // Login is checked before the confirmation dialog, so a logged-out user goes to login
        // first and is asked to confirm only afterwards.
        if (!AuthGuard.isLoggedIn()) {
            requireLogin { confirmDelete(milestone) }
            return
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.milestone_lib_delete)
            .setMessage(milestone.title)
            .setPositiveButton(R.string.common_delete) { _, _ ->
                lifecycleScope.launch {
                    MilestoneRepository.deleteWithRecord(milestone).onSuccess {
                        Toast.makeText(
                            this@MilestoneLibraryActivity,
                            R.string.milestone_lib_deleted,
                            Toast.LENGTH_SHORT
                        ).show()
                        render()
                    }.onFailure { err ->
                        if (AuthRequiredException.isAuthRequired(err)) {
                            // An auth-required failure restarts from confirmDelete, so the user
                            // confirms the deletion again after authenticating.
                            onAuthRequired { confirmDelete(milestone) }
                        } else {
                            Toast.makeText(
                                this@MilestoneLibraryActivity,
                                R.string.milestone_lib_delete_failed,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    /**
     * Turns the pair from DateUtils into total months, reading the first value as years and the
     * second as months; a result of 2 years 5 months gives 29.
     */
    private fun ageMonthsAt(birthTimeMs: Long, atMs: Long): Int {
        val p = DateUtils.ageInYearsMonths(birthTimeMs, atMs)
        return (p.first * 12) + p.second
    }

    /**
     * Full-width line whose height is the hairline dimension; buildRowCard places it between rows.
     */
    private fun divider(): View = View(this).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            resources.getDimensionPixelSize(R.dimen.hairline_height)
        )
        setBackgroundColor(getColor(R.color.hairline_divider))
    }
}
