/*
 * Shows one selected day's rest picture: a sleep arc or a text summary in its place, slept hours,
 * night wakes, time awake, the latest temperature, sleep-window guidance, that day's records and a
 * weekly sleep bar chart. onViewCreated wires the date bar to the view model's selectDay, sets up
 * the list and chart, then collects the view model's state while the view is at least STARTED and
 * hands each state to render. render rebuilds every widget from the state it is given, so repeated
 * calls just overwrite the previous day's content. Opening the record editor always goes through
 * openEditor, which starts it inside requireLogin.
 */
package com.calvibex.schedule.ui.rest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.RecordListItem
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.ui.adapter.DateGroupedRecordAdapter
import com.calvibex.schedule.ui.base.SyncFragment
import com.calvibex.schedule.ui.base.SyncViewModel
import com.calvibex.schedule.ui.growth.ChartStyler
import com.calvibex.schedule.ui.login.AuthGuard
import com.calvibex.schedule.ui.record.RecordEditActivity
import com.calvibex.schedule.ui.widget.SceneDateBarView
import com.calvibex.schedule.ui.widget.SectionHeaderView
import com.calvibex.schedule.ui.widget.SleepArcView
import com.calvibex.schedule.util.SleepRecordTimes
import java.util.Locale
import kotlinx.coroutines.launch

class RestFragment : SyncFragment() {

    /**
     * Scoped to this fragment; the same instance is handed to the SyncFragment base class through
     * syncViewModel below.
     */
    private val viewModel: RestViewModel by viewModels()
    /**
     * Assigned in onViewCreated before state collection starts, so render can rely on it being
     * initialised.
     */
    private lateinit var adapter: DateGroupedRecordAdapter
    private lateinit var sleepChart: BarChart

    override val syncViewModel: SyncViewModel get() = viewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_rest, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new date only goes to the view model; the widgets update when the resulting state
        // reaches the collector below.
        view.findViewById<SceneDateBarView>(R.id.date_bar).onDateChanged = { viewModel.selectDay(it) }
        view.findViewById<SectionHeaderView>(R.id.header_list).setTitle(getString(R.string.rest_section_today))
        view.findViewById<SectionHeaderView>(R.id.header_chart).setTitle(getString(R.string.rest_chart_title))

        // Passing the record's id opens that existing record for editing, unlike the log buttons,
        // which pass only a type.
        adapter = DateGroupedRecordAdapter({ record: BabyRecord ->
            openEditor(record.type, record.id)
        })
        view.findViewById<RecyclerView>(R.id.rv_rest).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@RestFragment.adapter
            isNestedScrollingEnabled = false
        }

        sleepChart = view.findViewById(R.id.chart_sleep_week)
        ChartStyler.applyAxes(sleepChart)
        sleepChart.setFitBars(true)

        view.findViewById<View>(R.id.btn_log_sleep).setOnClickListener {
            openEditor(RecordType.SLEEP)
        }
        view.findViewById<View>(R.id.btn_log_temp).setOnClickListener {
            openEditor(RecordType.TEMP)
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view drops below STARTED and begins again each time
            // it is started, so no widget is touched while the view is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state -> render(state) }
            }
        }
    }

    private fun render(state: RestViewModel.RestState) {
        // Returns early when there is no view, so no widget lookup runs against a missing layout.
        val v = view ?: return

        val daySleeps = state.dayRecords.filter { it.type == RecordType.SLEEP }
        val arcView = v.findViewById<SleepArcView>(R.id.sleep_arc)
        val arcAxis = v.findViewById<View>(R.id.ll_arc_axis)
        val arcSummary = v.findViewById<TextView>(R.id.tv_arc_summary)
        // The arc is only drawn when sleep times are known; otherwise a text summary replaces it
        when {
            state.hasSleepArc -> {
                val captions = SleepRecordTimes.arcTimeCaptions(daySleeps, state.selectedDayMs)
                arcSummary.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_primary))
                arcSummary.setTextAppearance(R.style.TextAppearance_BabySchedule_Body)
                // Even with the arc shown, blank captions swap the caption for the need-times
                // prompt.
                if (captions.isNotBlank()) {
                    arcSummary.text = getString(R.string.rest_arc_caption, captions)
                } else {
                    arcSummary.setText(R.string.rest_arc_need_times)
                }
                arcView.visibility = View.VISIBLE
                arcAxis.visibility = View.VISIBLE
                arcView.bind(daySleeps, state.selectedDayMs)
            }
            daySleeps.isEmpty() -> {
                arcSummary.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_secondary))
                arcSummary.setText(R.string.rest_arc_empty)
                arcView.visibility = View.GONE
                arcAxis.visibility = View.GONE
            }
            state.sleepMinutes > 0f -> {
                arcSummary.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_primary))
                arcSummary.text = getString(
                    R.string.rest_arc_minutes_only,
                    String.format(Locale.CHINA, "%.1f", state.sleepMinutes / 60f),
                )
                arcView.visibility = View.GONE
                arcAxis.visibility = View.GONE
            }
            else -> {
                arcSummary.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_secondary))
                arcSummary.setText(R.string.rest_arc_need_times)
                arcView.visibility = View.GONE
                arcAxis.visibility = View.GONE
            }
        }

        val sleptHours = state.sleepMinutes / 60f
        v.findViewById<TextView>(R.id.tv_slept).text =
            getString(R.string.rest_hours_value, String.format(Locale.CHINA, "%.1f", sleptHours))
        v.findViewById<TextView>(R.id.tv_wakes).text =
            getString(R.string.rest_wakes_value, state.nightWakes)
        // Priority: still sleeping beats an elapsed awake time, which beats the empty placeholder
        // when awakeMs is null.
        v.findViewById<TextView>(R.id.tv_awake).text = when {
            state.stillSleeping -> getString(R.string.rest_still_sleeping)
            state.awakeMs != null -> formatDuration(state.awakeMs)
            else -> getString(R.string.care_metric_since_empty)
        }

        renderTemp(v, state)

        v.findViewById<TextView>(R.id.tv_sleep_window).text = getString(
            R.string.rest_window_body,
            state.sleepWindow.dayHours,
            state.sleepWindow.nightHours,
        )

        // The empty message differs for logged-in users and guests, and submitting an empty list
        // clears rows left from the previously selected day.
        if (state.dayRecords.isEmpty()) {
            v.findViewById<View>(R.id.tv_list_empty).visibility = View.VISIBLE
            v.findViewById<TextView>(R.id.tv_list_empty).setText(
                if (AuthGuard.isLoggedIn()) R.string.rest_list_empty else R.string.rest_guest_empty,
            )
            adapter.submit(emptyList())
        } else {
            v.findViewById<View>(R.id.tv_list_empty).visibility = View.GONE
            // Each record becomes a row carrying its type label, resolved from string resources
            // here in the fragment.
            val rows = state.dayRecords.map { record ->
                RecordListItem.RecordRow(
                    record,
                    getString(record.type.labelRes),
                )
            }
            adapter.submit(rows)
        }

        // The chart shows only if at least one trend entry has a positive value; an empty trend or
        // all zeros hides it and skips rebuilding its data.
        val hasSleepTrend = state.sleepTrend.any { it.second > 0f }
        sleepChart.visibility = if (hasSleepTrend) View.VISIBLE else View.GONE
        if (hasSleepTrend) {
            val trendSet = ChartStyler.barDataSet(
                requireContext(),
                state.sleepTrend,
                R.color.brand_primary_light,
                0,
                getString(R.string.rest_chart_title),
            )
            ChartStyler.applyBarData(sleepChart, ChartStyler.barData(listOf(trendSet)))
        }
    }

    private fun renderTemp(v: View, state: RestViewModel.RestState) {
        val valueView = v.findViewById<TextView>(R.id.tv_temp_value)
        val partView = v.findViewById<TextView>(R.id.tv_temp_part)
        val staleView = v.findViewById<View>(R.id.tv_temp_stale)
        val temp = state.latestTemp

        if (temp == null) {
            valueView.text = getString(R.string.rest_temp_empty)
            valueView.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_secondary))
            partView.visibility = View.GONE
        } else {
            // A record without a "value" metric is shown as "0.0" in the normal text colour.
            val value = temp.metric("value") ?: 0f
            val formatted = String.format(Locale.CHINA, "%.1f", value)
            valueView.text = getString(R.string.rest_temp_value, formatted)
            // 38.0 or higher uses the error colour, 37.3 up to below 38 the warning colour; for
            // example 37.5 gets the warning colour and 37.2 the primary colour.
            val colorRes = when {
                value >= 38f -> R.color.error
                value >= 37.3f -> R.color.warning
                else -> R.color.text_primary
            }
            valueView.setTextColor(ContextCompat.getColor(requireContext(), colorRes))

            // A missing partIndex counts as 0, and getOrElse below maps any out-of-range index,
            // such as 7 or -1, to the first entry, forehead.
            val partIndex = temp.metrics["partIndex"]?.toInt() ?: 0
            val parts = listOf(
                R.string.temp_part_forehead,
                R.string.temp_part_ear,
                R.string.temp_part_armpit,
                R.string.temp_part_oral,
            )
            partView.visibility = View.VISIBLE
            partView.text = getString(
                R.string.rest_temp_part,
                getString(parts.getOrElse(partIndex) { parts[0] }),
            )
        }
        // The stale marker follows tempStale alone, so it can show even when no temperature is
        // shown.
        staleView.visibility = if (state.tempStale) View.VISIBLE else View.GONE
    }

    /**
     * Hours are the whole hours in total, minutes the remainder: 5,400,000 ms gives 1 h 30 min,
     * and 26 hours stays 26 with no rollover into days.
     */
    private fun formatDuration(ms: Long): String {
        val hours = (ms / 3_600_000).toInt()
        val minutes = ((ms / 60_000) % 60).toInt()
        return getString(R.string.care_metric_since_value, hours, minutes)
    }

    /**
     * A null recordId opens the editor for a new record of the given type; the editor starts only
     * from inside the callback passed to requireLogin.
     */
    private fun openEditor(type: RecordType, recordId: String? = null) {
        requireLogin {
            startActivity(RecordEditActivity.createIntent(requireContext(), type, recordId))
        }
    }
}
