/*
 * Runs the home screen for one baby and a selected day: a baby bar, daily feeding metrics, a
 * next-feed card, that day's records and a feeding trend chart. onViewCreated wires the date bar
 * and click listeners to HomeViewModel, then observeState collects the view model's state and
 * passes each emission to render, which redraws every section from that one state object. Actions
 * that add or edit records go through openRecordEditor, which starts RecordEditActivity inside
 * requireLogin. Baby switching reads BabyRepository directly and handles failure either with
 * onAuthRequired and a retry, or with a toast.
 */
package com.calvibex.schedule.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation

import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.BabyProfile
import com.calvibex.schedule.data.model.RecordListItem
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.repository.BabyRepository
import com.calvibex.schedule.data.repository.SettingsRepository
import com.calvibex.schedule.net.api.AuthRequiredException
import com.calvibex.schedule.ui.adapter.DateGroupedRecordAdapter
import com.calvibex.schedule.ui.base.SyncFragment
import com.calvibex.schedule.ui.base.SyncViewModel
import com.calvibex.schedule.ui.growth.ChartStyler
import com.calvibex.schedule.ui.login.AuthGuard
import com.calvibex.schedule.ui.record.RecordEditActivity
import com.calvibex.schedule.ui.widget.RecordTypePickerSheet
import com.calvibex.schedule.ui.widget.SceneDateBarView
import com.calvibex.schedule.ui.widget.SectionHeaderView
import com.calvibex.schedule.util.DateUtils

import kotlinx.coroutines.launch

class HomeFragment : SyncFragment() {
    /**
     * Hands the view model to SyncFragment through a getter, so the lazy viewModels() delegate is
     * only read when the base class asks for it.
     */
    override val syncViewModel: SyncViewModel get() = viewModel
    private val viewModel: HomeViewModel by viewModels()

    /**
     * These lateinit views are assigned in the bind methods; render reads them, so it must not run
     * before onViewCreated has bound them.
     */
    private lateinit var dateBar: SceneDateBarView
    private lateinit var recentAdapter: DateGroupedRecordAdapter
    private lateinit var recentEmptyView: TextView
    private lateinit var feedChart: LineChart
    private lateinit var chartEmptyView: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The bind steps come before observeState because the first emitted state is rendered
        // straight into the views they assign.
        bindDateBar(view)
        bindBabyBar(view)
        bindActions(view)
        bindList(view)
        bindChart(view)
        bindHeaders(view)
        observeState()
    }

    private fun bindHeaders(view: View) {
        val quickHeader = view.findViewById<SectionHeaderView>(R.id.header_quick)
        quickHeader.setTitle(getString(R.string.home_section_quick))
        // 点快捷记录标题选全部类型（按设置里的常用顺序），选中的类型进编辑页
        quickHeader.setOnHeaderClickListener {
            // The picker gets the quick-record order currently stored in settings, and the chosen
            // type opens the editor as a new record.
            RecordTypePickerSheet.show(childFragmentManager, SettingsRepository.quickOrder.value) { openRecordEditor(it) }
        }
        // A sheet brought back after a recreation has lost its callback; it gets it again here.
        (childFragmentManager.findFragmentByTag(RecordTypePickerSheet.TAG) as? RecordTypePickerSheet)
            ?.onTypePicked = { openRecordEditor(it) }
        view.findViewById<SectionHeaderView>(R.id.header_recent).setTitle(getString(R.string.home_section_recent))
        view.findViewById<SectionHeaderView>(R.id.header_knowledge).setTitle(getString(R.string.care_chart_title))
    }

    private fun bindDateBar(view: View) {
        dateBar = view.findViewById(R.id.date_bar)
        // A date change only tells the view model; the screen updates when the new state arrives
        // through observeState.
        dateBar.onDateChanged = { viewModel.selectDay(it) }
    }

    private fun bindBabyBar(view: View) {
        view.findViewById<TextView>(R.id.btn_switch_baby).setOnClickListener {
            showBabySwitcher()
        }
    }

    private fun bindActions(view: View) {
        view.findViewById<View>(R.id.btn_action_feed).setOnClickListener { openRecordEditor(RecordType.FEED) }
        view.findViewById<View>(R.id.btn_action_care).setOnClickListener { openRecordEditor(RecordType.DIAPER) }
        view.findViewById<View>(R.id.btn_action_stool).setOnClickListener { openRecordEditor(RecordType.STOOL) }
        view.findViewById<View>(R.id.btn_action_medicine).setOnClickListener { openRecordEditor(RecordType.MEDICINE) }
        view.findViewById<View>(R.id.btn_next_feed_go).setOnClickListener { openRecordEditor(RecordType.FEED) }
        // Dismissing only updates the view model; the card is hidden by renderNextFeed once the
        // state's feedDismissed flag is set.
        view.findViewById<View>(R.id.btn_dismiss_feed).setOnClickListener { viewModel.dismissFeed() }
        view.findViewById<View>(R.id.btn_change_interval).setOnClickListener { showIntervalPicker() }
    }

    private fun bindList(view: View) {
        recentAdapter = DateGroupedRecordAdapter(
            { record -> openRecordEditor(record.type, record.id) }
        )
        val rv = view.findViewById<RecyclerView>(R.id.rv_recent)
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = recentAdapter
        // Turns off nested scrolling so the list does not take part in nested scrolling with its
        // parent.
        rv.isNestedScrollingEnabled = false
        recentEmptyView = view.findViewById(R.id.tv_recent_empty)
    }

    private fun bindChart(view: View) {
        feedChart = view.findViewById(R.id.chart_feed_week)
        chartEmptyView = view.findViewById(R.id.tv_chart_empty)
        ChartStyler.applyAxes(feedChart)
    }

    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts from the current
            // state when it returns, so render only runs while the view is visible.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { render(it) }
            }
        }
    }

    private fun render(state: HomeViewModel.HomeState) {
        // Returns without drawing if the fragment has no view.
        val root = view ?: return
        renderBabyBar(root, state)

        root.findViewById<TextView>(R.id.tv_metric_milk).text =
            getString(R.string.care_milk_value, state.feedTotalMl.toInt())
        root.findViewById<TextView>(R.id.tv_metric_feeds).text =
            getString(R.string.care_metric_feeds_value, state.feedCount)
        root.findViewById<TextView>(R.id.tv_metric_since).text = formatSince(state.sinceLastMs)

        renderNextFeed(root, state)
        renderDayRecords(state)
        renderChart(state)
    }

    private fun renderBabyBar(root: View, state: HomeViewModel.HomeState) {
        // A missing or blank nickname falls back to a prompt, worded differently for logged-in
        // users and guests.
        root.findViewById<TextView>(R.id.tv_nickname).text =
            state.baby?.nickname?.takeIf { it.isNotBlank() }
                ?: getString(
                    if (AuthGuard.isLoggedIn()) R.string.home_baby_profile_empty
                    else R.string.home_guest_baby_profile
                )
        root.findViewById<TextView>(R.id.tv_age).text =
            getString(R.string.home_age_day_tag, state.birthDays, state.ageText)

        val avatar = root.findViewById<ImageView>(R.id.iv_avatar)
        val avatarPath = state.baby?.avatarPath.orEmpty()
        // A non-blank avatar path is loaded by Coil and cropped to a circle; otherwise the
        // placeholder drawable is shown.
        if (avatarPath.isNotBlank()) {
            Coil.imageLoader(avatar.context).enqueue(
                ImageRequest.Builder(avatar.context)
                    .data(avatarPath)
                    .target(avatar)
                    .transformations(CircleCropTransformation())
                    .build()
            )
        } else {
            avatar.setImageResource(R.drawable.ic_baby_avatar_placeholder)
        }
    }

    private fun renderNextFeed(root: View, state: HomeViewModel.HomeState) {
        val card = root.findViewById<View>(R.id.card_next_feed)
        val suggestion = state.feedSuggestion
        // The card appears only when the selected day is today, a suggestion exists and the user
        // has not dismissed it.
        if (!state.isToday || suggestion == null || state.feedDismissed) {
            card.visibility = View.GONE
            return
        }
        card.visibility = View.VISIBLE
        val tvNext = root.findViewById<TextView>(R.id.tv_next_feed)
        val btnFeed = root.findViewById<View>(R.id.btn_next_feed_go)
        // When the feed is overdue, the card shows a fixed message plus the feed button; otherwise
        // it shows the next time and the wait, and hides the button.
        if (suggestion.overdue) {
            tvNext.setText(R.string.care_next_overdue)
            btnFeed.visibility = View.VISIBLE
        } else {
            // If the suggestion has no next time, the selected day's time is shown instead.
            val nextTime = suggestion.nextFeedMs?.let { DateUtils.timeText(it) }
                ?: DateUtils.timeText(state.selectedDayMs)
            tvNext.text = getString(R.string.care_next_wait, nextTime, formatRemain(suggestion.remainMs))
            btnFeed.visibility = View.GONE
        }
    }

    private fun renderDayRecords(state: HomeViewModel.HomeState) {
        val records = state.dayRecords
        // An empty day still submits an empty list, so rows from the previously selected day are
        // cleared.
        if (records.isEmpty()) {
            recentEmptyView.visibility = View.VISIBLE
            recentEmptyView.setText(
                if (AuthGuard.isLoggedIn()) R.string.home_empty_record
                else R.string.home_guest_empty_record
            )
            recentAdapter.submit(emptyList())
            return
        }
        recentEmptyView.visibility = View.GONE
        // Each record is wrapped with its localized type label for the grouped adapter.
        recentAdapter.submit(records.map { r ->
            RecordListItem.RecordRow(r, getString(r.type.labelRes))
        })
    }

    private fun renderChart(state: HomeViewModel.HomeState) {
        // A trend counts only if some point's value is above zero; an all-zero or empty trend
        // hides the chart and shows the empty text.
        val hasTrend = state.feedTrend.any { it.second > 0f }
        feedChart.visibility = if (hasTrend) View.VISIBLE else View.GONE
        chartEmptyView.visibility = if (hasTrend) View.GONE else View.VISIBLE
        if (!hasTrend) return
        val set = ChartStyler.lineDataSet(
            requireContext(),
            state.feedTrend,
            R.color.chart_line_primary,
            R.color.chart_fill,
            0,
            getString(R.string.care_chart_title)
        )
        ChartStyler.applyLineData(feedChart, ChartStyler.lineData(listOf(set)))
    }

    private fun formatSince(sinceMs: Long?): String {
        if (sinceMs == null) return getString(R.string.care_metric_since_empty)
        // Hours are not capped at 24, and minutes are the remainder: 5,400,000 ms gives 1 h 30
        // min, and 108,000,000 ms gives 30 h 0 min.
        val h = (sinceMs / 3_600_000).toInt()
        val m = ((sinceMs / 60_000) % 60).toInt()
        return getString(R.string.care_metric_since_value, h, m)
    }

    private fun formatRemain(remainMs: Long): String {
        // From one hour up only whole hours are shown and minutes are dropped, so 5,400,000 ms
        // shows as 1 hour; 1,500,000 ms shows as 25 minutes.
        val hours = (remainMs / 3_600_000).toInt()
        val minutes = ((remainMs / 60_000) % 60).toInt()
        return if (hours > 0) getString(R.string.care_wait_hours, hours)
        else getString(R.string.care_wait_minutes, minutes)
    }

    private fun showIntervalPicker() {
        val options = SettingsRepository.FEED_INTERVAL_OPTIONS
        // Only 2, 2.5 and 4 have their own labels; any other option value, 3 included, gets the
        // 3-hour label.
        val labels = options.map {
            when (it) {
                2f -> getString(R.string.care_interval_2)
                2.5f -> getString(R.string.care_interval_2_5)
                4f -> getString(R.string.care_interval_4)
                else -> getString(R.string.care_interval_3)
            }
        }.toTypedArray()
        // If the stored interval is not among the options, indexOf returns -1 and the dialog
        // preselects the first option.
        val current = options.indexOf(SettingsRepository.feedIntervalHours()).coerceAtLeast(0)
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.care_interval_change)
            .setSingleChoiceItems(labels, current) { dialog, which ->
                viewModel.setFeedIntervalHours(options[which])
                // The choice is saved through the view model before the dialog closes; Cancel
                // leaves the interval unchanged.
                dialog.dismiss()
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    /**
     * A null recordId opens the editor for a new record; list taps pass the record's id so it is
     * edited instead.
     */
    private fun openRecordEditor(type: RecordType, recordId: String? = null) {
        requireLogin {
            startActivity(RecordEditActivity.createIntent(requireContext(), type, recordId))
        }
    }

    private fun showBabySwitcher() {
        // With no babies stored, an information dialog is shown instead of a list.
        val babies = BabyRepository.all()
        if (babies.isEmpty()) {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.home_baby_switch)
                .setMessage(R.string.home_baby_profile_empty)
                .setPositiveButton(R.string.common_confirm, null)
                .show()
            return
        }
        // Items are nicknames in the order BabyRepository.all returned them, so which indexes the
        // same babies list; login is only checked after a baby is picked.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.home_baby_switch)
            .setItems(babies.map { it.nickname }.toTypedArray()) { _, which ->
                requireLogin { switchBaby(babies[which]) }
            }
            .show()
    }

    private fun switchBaby(target: BabyProfile) {
        viewLifecycleOwner.lifecycleScope.launch {
            // switchTo returns a Result; a success needs no handling here.
            val result = BabyRepository.switchTo(target.id)
            val err = result.exceptionOrNull()
            if (err != null) {
                // An auth-required error goes to onAuthRequired with a retry that runs switchBaby
                // again for the same target; any other error shows a short toast.
                if (AuthRequiredException.isAuthRequired(err)) onAuthRequired { switchBaby(target) }
                else Toast.makeText(requireContext(), R.string.multi_baby_switch_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
