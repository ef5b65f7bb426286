/*
 * Shows the growth page for the current baby: an identity card, latest measurements, a milestone
 * timeline, vaccine checklist, score rate, one suggestion, a height and weight chart and a month
 * calendar. onViewCreated binds views and click handlers, then collects the view model's state
 * while the view is started, and every emission goes to render. render rebuilds each section from
 * that one state object, clearing and refilling its container each time. Vaccine ticks open
 * dialogs that write through VaccineRepository. The calendar marks are read from RecordRepository
 * at render time rather than from the state.
 */
package com.calvibex.schedule.ui.growth

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import coil.Coil
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.GrowthSuggestion
import com.calvibex.schedule.data.model.Milestone
import com.calvibex.schedule.data.model.RecordCategory
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.model.SpecialType
import com.calvibex.schedule.data.repository.BabyRepository
import com.calvibex.schedule.data.repository.GrowthRepository
import com.calvibex.schedule.data.repository.RecordRepository
import com.calvibex.schedule.data.repository.VaccineRepository
import com.calvibex.schedule.ui.baby.BabyProfileActivity
import com.calvibex.schedule.ui.base.SyncFragment
import com.calvibex.schedule.ui.base.SyncViewModel
import com.calvibex.schedule.ui.login.AuthGuard
import com.calvibex.schedule.ui.milestone.MilestoneLibraryActivity
import com.calvibex.schedule.ui.record.RecordEditActivity
import com.calvibex.schedule.ui.special.SpecialFormatter
import com.calvibex.schedule.ui.special.SpecialListActivity
import com.calvibex.schedule.ui.widget.MonthCalendarView
import com.calvibex.schedule.ui.widget.SectionHeaderView
import com.calvibex.schedule.ui.widget.SegmentedControlView
import com.calvibex.schedule.ui.widget.TimelineNodeView
import com.calvibex.schedule.util.DateUtils
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch

class GrowthFragment : SyncFragment() {

    /**
     * Scoped to this fragment, so it survives view recreation; the override below hands the same
     * instance to the SyncFragment base class.
     */
    internal val viewModel: GrowthViewModel by viewModels()

    override val syncViewModel: SyncViewModel
        get() = viewModel

    /**
     * These containers are assigned in onViewCreated and must not be used before it; every render
     * clears them before adding rows.
     */
    private lateinit var suggestionContainer: LinearLayout
    private lateinit var timelineContainer: LinearLayout
    private lateinit var vaccineContainer: LinearLayout
    private lateinit var selectedDayTitle: TextView
    private lateinit var selectedDayContainer: LinearLayout
    private lateinit var growthChart: LineChart
    private lateinit var calendarView: MonthCalendarView

    /**
     * Held on the fragment rather than in the state, so render never touches the chart drawer;
     * only the toggle button flips it.
     */
    private var chartExpanded = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_growth, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        suggestionContainer = view.findViewById(R.id.ll_suggestion)
        timelineContainer = view.findViewById(R.id.ll_timeline)
        vaccineContainer = view.findViewById(R.id.ll_vaccine)
        selectedDayTitle = view.findViewById(R.id.tv_selected_day_title)
        selectedDayContainer = view.findViewById(R.id.ll_selected_day_records)
        growthChart = view.findViewById(R.id.chart_growth)
        calendarView = view.findViewById(R.id.calendar)

        view.findViewById<SectionHeaderView>(R.id.header_timeline).setTitle(getString(R.string.growth_timeline_title))
        view.findViewById<SectionHeaderView>(R.id.header_vaccine).setTitle(getString(R.string.growth_vaccine_title))
        view.findViewById<SectionHeaderView>(R.id.header_suggestion).setTitle(getString(R.string.growth_suggestion_title))
        view.findViewById<SectionHeaderView>(R.id.header_calendar).setTitle(getString(R.string.growth_calendar_title))

        // Opening the baby profile is the only action here not wrapped in requireLogin.
        view.findViewById<View>(R.id.card_age).setOnClickListener {
            startActivity(Intent(requireContext(), BabyProfileActivity::class.java))
        }
        view.findViewById<View>(R.id.btn_measure).setOnClickListener {
            requireLogin {
                startActivity(RecordEditActivity.createIntent(requireContext(), RecordType.GROWTH))
            }
        }
        view.findViewById<View>(R.id.btn_go_library).setOnClickListener {
            requireLogin { startActivity(Intent(requireContext(), MilestoneLibraryActivity::class.java)) }
        }
        view.findViewById<View>(R.id.btn_open_score).setOnClickListener {
            requireLogin { startActivity(SpecialListActivity.createIntent(requireContext(), SpecialType.SCORE)) }
        }

        ChartStyler.applyAxes(growthChart, true)
        view.findViewById<SegmentedControlView>(R.id.segment_period).apply {
            // Segment labels follow the declaration order of Period, so segment index i maps back
            // to Period.values()[i]; getOrNull drops any index outside that range.
            setup(GrowthRepository.Period.values().map { getString(it.labelRes) })
            selectSegment(0)
            // Assigned after selectSegment(0), so that initial selection cannot reach the view
            // model through this callback.
            onSegmentSelected = { i -> GrowthRepository.Period.values().getOrNull(i)?.let { viewModel.selectPeriod(it) } }
        }
        view.findViewById<View>(R.id.btn_toggle_chart).setOnClickListener {
            chartExpanded = !chartExpanded
            view.findViewById<View>(R.id.ll_chart_drawer).visibility =
                if (chartExpanded) View.VISIBLE else View.GONE
            (it as TextView).setText(
                if (chartExpanded) R.string.growth_chart_collapse else R.string.growth_chart_expand
            )
        }
        // A second tap on the open day closes it.
        calendarView.setOnDayClick { dayKey ->
            viewModel.selectDay(if (dayKey == viewModel.state.value.selectedDayKey) "" else dayKey)
        }

        // repeatOnLifecycle stops collecting when the view is stopped and starts again on restart,
        // so render runs only while the view is at least started.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { render(it) }
            }
        }
    }

    /**
     * Called for every state emission. The view check returns early if the fragment's view is
     * already gone.
     */
    internal fun render(state: GrowthViewModel.GrowthState) {
        val root = view ?: return

        // 宝宝身份
        val baby = state.baby
        // A blank or missing nickname falls back to one of two empty-profile texts, chosen by
        // login state.
        root.findViewById<TextView>(R.id.tv_growth_name).text =
            baby?.nickname?.takeIf { it.isNotBlank() }
                ?: getString(if (AuthGuard.isLoggedIn()) R.string.home_baby_profile_empty else R.string.growth_guest_empty)
        // Without a baby this is empty, so the zodiac part of the age line is left out below.
        val zodiac = baby?.let {
            DateUtils.zodiac(Calendar.getInstance(Locale.CHINA).apply { timeInMillis = it.birthTimeMs }.get(Calendar.YEAR))
        }.orEmpty()
        // The line is built as age, then zodiac, then days to the next birthday, joined by " · ";
        // the last two are added only when present.
        root.findViewById<TextView>(R.id.tv_growth_age).text = buildString {
            append(state.ageText)
            if (zodiac.isNotBlank()) append(" · ").append(getString(R.string.growth_zodiac, zodiac))
            if (baby != null) append(" · ").append(getString(R.string.growth_birthday_in, DateUtils.daysToNextBirthday(baby.birthTimeMs)))
        }
        val avatarView = root.findViewById<ImageView>(R.id.iv_growth_avatar)
        val avatarPath = baby?.avatarPath
        // A non-blank path is loaded by Coil with a circle crop; otherwise the placeholder
        // drawable is set directly.
        if (!avatarPath.isNullOrBlank()) {
            val loader = Coil.imageLoader(avatarView.context)
            val request = ImageRequest.Builder(avatarView.context)
                .data(avatarPath)
                .target(avatarView)
                .transformations(CircleCropTransformation())
                .build()
            loader.enqueue(request)
        } else {
            avatarView.setImageResource(R.drawable.ic_baby_avatar_placeholder)
        }

        // 最新身高体重头围
        val latest = state.latestGrowth
        val emptyHw = root.findViewById<View>(R.id.tv_hw_empty)
        val hwContent = root.findViewById<View>(R.id.card_latest_hw)
        // Exactly one of the empty hint and the metrics card is visible.
        if (latest == null) {
            emptyHw.visibility = View.VISIBLE
            hwContent.visibility = View.GONE
        } else {
            emptyHw.visibility = View.GONE
            hwContent.visibility = View.VISIBLE
            root.findViewById<TextView>(R.id.tv_latest_height).text = formatMetric(latest.metric("height"), "cm")
            root.findViewById<TextView>(R.id.tv_latest_weight).text = formatMetric(latest.metric("weight"), "kg")
            root.findViewById<TextView>(R.id.tv_latest_head).text = formatMetric(latest.metric("head"), "cm")
        }

        // 时间轴
        renderTimeline(state.milestones.take(5))

        // 疫苗
        renderVaccine(root, state)

        // 评分统计
        root.findViewById<TextView>(R.id.tv_score_rate).text =
            getString(R.string.growth_score_rate, SpecialFormatter.percent(state.scoreStats.averageRate))

        // 建议
        renderSuggestions(state.suggestions)

        // 折线图
        root.findViewById<TextView>(R.id.tv_period_range).text = state.periodRangeText
        // The range text and chart are both redrawn on every emission, even when only another
        // section changed.
        renderChart(state)

        // 日历
        renderCalendar(state)
        renderSelectedDay(state)
    }

    /**
     * Rebuilds every vaccine row. Progress counts done items over all items, so 3 done of 10 gives
     * the arguments 3 and 10.
     */
    private fun renderVaccine(root: View, state: GrowthViewModel.GrowthState) {
        val items = state.vaccineItems
        val done = items.count { it.done }
        root.findViewById<TextView>(R.id.tv_vaccine_progress).text =
            getString(R.string.growth_vaccine_progress, done, items.size)
        vaccineContainer.removeAllViews()
        val inflater = LayoutInflater.from(requireContext())
        items.forEach { item ->
            val row = inflater.inflate(R.layout.item_vaccine_row, vaccineContainer, false)
            row.findViewById<TextView>(R.id.tv_vaccine_name).text = item.name
            row.findViewById<TextView>(R.id.tv_vaccine_desc).text =
                getString(R.string.growth_vaccine_suggest, item.suggestMonths)
            val checkBox = row.findViewById<CheckBox>(R.id.cb_vaccine)
            // The listener is cleared before isChecked is set, so setting the initial value cannot
            // open a dialog.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = item.done
            checkBox.setOnCheckedChangeListener { _, checked ->
                if (!checked && item.done) {
                    // 取消已完成项 → 二次确认撤销
                    checkBox.isChecked = true
                    // Re-ticking the box above fires this listener again with checked true and
                    // item.done true, which matches neither branch, so no loop starts. The box
                    // stays ticked unless the user confirms.
                    confirmUncheck(item)
                } else if (checked && !item.done) {
                    // Only a real change from not done to done opens the picker. Re-checking a box
                    // that is already done does nothing here.
                    // Leaving the picker without a date unticks the box again.
                    pickVaccineDate(item) { checkBox.isChecked = false }
                }
            }
            vaccineContainer.addView(row)
        }
    }

    /**
     * The picker starts on today. Its month is zero-based like Calendar's, so choosing 5 March
     * passes month 2, and the stored time is that day at 00:00:00 local time.
     */
    private fun pickVaccineDate(item: VaccineRepository.VaccineItem, onCancel: () -> Unit) {
        val today = Calendar.getInstance(Locale.CHINA)
        DatePickerDialog(
            requireContext(),
            { _, year, month, day ->
                val ms = Calendar.getInstance(Locale.CHINA).apply {
                    set(year, month, day, 0, 0, 0)
                }.timeInMillis
                // Writes through the repository with the baby id read at the moment the date is
                // chosen. The checkbox is left ticked.
                VaccineRepository.markDone(BabyRepository.currentId(), item.id, true, ms)
            },
            today.get(Calendar.YEAR),
            today.get(Calendar.MONTH),
            today.get(Calendar.DAY_OF_MONTH)
        ).apply { setOnCancelListener { onCancel() } }.show()
    }

    /**
     * Only the positive button writes: it clears done and resets the date to 0L. Cancel leaves the
     * box ticked as set before the dialog opened.
     */
    private fun confirmUncheck(item: VaccineRepository.VaccineItem) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.growth_vaccine_undo_title)
            .setMessage(getString(R.string.growth_vaccine_undo_message, item.name))
            .setPositiveButton(R.string.common_confirm) { _, _ ->
                VaccineRepository.markDone(
                    BabyRepository.currentId(), item.id, false, 0L
                )
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    /**
     * Only the first suggestion is shown; an empty list leaves the container empty.
     */
    private fun renderSuggestions(suggestions: List<GrowthSuggestion>) {
        suggestionContainer.removeAllViews()
        val suggestion = suggestions.firstOrNull() ?: return
        val inflater = LayoutInflater.from(requireContext())
        val v = inflater.inflate(R.layout.item_growth_suggestion, suggestionContainer, false)
        v.findViewById<TextView>(R.id.tv_dimension).text = suggestion.domain
        v.findViewById<TextView>(R.id.tv_summary).text = suggestion.text
        val detail = v.findViewById<TextView>(R.id.tv_detail)
        val expand = v.findViewById<TextView>(R.id.tv_expand)
        detail.text = buildString {
            append(suggestion.doTry)
            // The caution is added on its own line only when it is not blank; otherwise the detail
            // is just doTry.
            if (suggestion.caution.isNotBlank()) append("\n").append(suggestion.caution)
        }
        expand.setOnClickListener {
            // The current visibility decides the next state, so each tap flips the detail and
            // swaps the button label to match.
            val expanded = detail.visibility == View.VISIBLE
            detail.visibility = if (expanded) View.GONE else View.VISIBLE
            expand.setText(if (expanded) R.string.home_suggestion_expand else R.string.home_suggestion_collapse)
        }
        suggestionContainer.addView(v)
    }

    private fun renderTimeline(milestones: List<Milestone>) {
        timelineContainer.removeAllViews()
        // An empty list shows one caption card instead of nodes, with one of two texts chosen by
        // login state.
        if (milestones.isEmpty()) {
            timelineContainer.addView(TextView(requireContext()).apply {
                setTextAppearance(R.style.TextAppearance_BabySchedule_Caption)
                setBackgroundResource(R.drawable.bg_card)
                val padding = resources.getDimensionPixelSize(R.dimen.spacing_lg)
                setPadding(padding, padding, padding, padding)
                setText(if (AuthGuard.isLoggedIn()) R.string.growth_timeline_empty else R.string.growth_guest_empty)
            })
            return
        }
        milestones.forEachIndexed { index, milestone ->
            val node = TimelineNodeView(requireContext()).apply {
                // The third argument is true only for the final node, so that node alone is bound
                // differently.
                bind(
                    milestone.title,
                    getString(R.string.growth_timeline_node_desc, DateUtils.dateTimeText(milestone.timestamp), milestone.ageText),
                    index == milestones.lastIndex
                )
            }
            timelineContainer.addView(node)
        }
    }

    /**
     * Both sets are rebuilt from the state's points on each render and replace the chart's data
     * together. Height and weight use their own color resources, pass 0 and 1 in the same argument
     * slot, and take their legend labels from the latest-value strings.
     */
    private fun renderChart(state: GrowthViewModel.GrowthState) {
        val heightSet = ChartStyler.lineDataSet(
            requireContext(),
            state.charts.heightPoints,
            R.color.chart_line_primary,
            R.color.chart_fill,
            0,
            getString(R.string.growth_latest_height)
        )
        val weightSet = ChartStyler.lineDataSet(
            requireContext(),
            state.charts.weightPoints,
            R.color.chart_line_secondary,
            0,
            1,
            getString(R.string.growth_latest_weight)
        )
        ChartStyler.applyLineData(growthChart, ChartStyler.lineData(listOf(heightSet, weightSet)))
    }

    private fun renderCalendar(state: GrowthViewModel.GrowthState) {
        // Always shows the current month. Calendar.MONTH is zero-based, so March gives 2 and the +
        // 1 passes 3.
        val now = Calendar.getInstance().apply { timeInMillis = System.currentTimeMillis() }
        calendarView.render(
            now.get(Calendar.YEAR),
            now.get(Calendar.MONTH) + 1,
            markedGrowthDays(),
            state.selectedDayKey
        )
    }

    /**
     * Uses the same record filter as renderSelectedDay, so a marked day has records to list.
     * Records are grouped by day key, and each day takes the color of its first record's type in
     * repository order; a day with a growth record and then a milestone gets the growth color.
     */
    private fun markedGrowthDays(): Map<String, Int> =
        RecordRepository.all()
            .filter { it.type == RecordType.GROWTH || it.category == RecordCategory.MILESTONE || it.category == RecordCategory.SCORE }
            .groupBy { DateUtils.dayKey(it.timestamp) }
            .mapValues { it.value.first().type.colorRes }

    private fun renderSelectedDay(state: GrowthViewModel.GrowthState) {
        selectedDayContainer.removeAllViews()
        val dayRecords = state.selectedDayRecords.filter {
            it.type == RecordType.GROWTH || it.category == RecordCategory.MILESTONE || it.category == RecordCategory.SCORE
        }
        // An empty key means no day is selected, which is what a second tap on the open day sends.
        // A selected day with no matching records also hides the title.
        if (state.selectedDayKey.isEmpty() || dayRecords.isEmpty()) {
            selectedDayTitle.visibility = View.GONE
            return
        }
        selectedDayTitle.visibility = View.VISIBLE
        selectedDayTitle.text = getString(R.string.growth_calendar_day_title, dayRecords.size)
        dayRecords.forEach { record ->
            selectedDayContainer.addView(TextView(requireContext()).apply {
                /**
                 * Each row shows the record type label, two spaces, then the time of day.
                 */
                text = getString(record.type.labelRes) + "  " + DateUtils.timeText(record.timestamp)
                setTextAppearance(R.style.TextAppearance_BabySchedule_Body)
                setBackgroundResource(R.drawable.bg_card)
                val padding = resources.getDimensionPixelSize(R.dimen.spacing_md)
                setPadding(padding, padding, padding, padding)
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { bottomMargin = resources.getDimensionPixelSize(R.dimen.spacing_sm) }
            })
        }
    }

    /**
     * Null or non-positive values show "--"; otherwise one decimal place with a period separator,
     * so 72.46 becomes "72.5 cm".
     */
    private fun formatMetric(value: Float?, unit: String): String =
        if (value == null || value <= 0f) "--" else String.format(Locale.CHINA, "%.1f %s", value, unit)
}
