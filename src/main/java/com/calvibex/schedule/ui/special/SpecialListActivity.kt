/*
 * Shows the records of one category as a list with a three-cell summary above it, picking the
 * category from the launching intent. onCreate resolves the type, binds the header, stats, list
 * and add button, then asks the view model to load that type and watch the repository before it
 * starts collecting state. Each emitted ListState is rendered into the adapter, the empty
 * placeholder and the stat cells, whose labels, values and colours depend on the type. A row tap
 * opens SpecialEditActivity with that record's id and the add button opens it with null, both
 * inside requireLogin.
 */
package com.calvibex.schedule.ui.special

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.SpecialRecord
import com.calvibex.schedule.data.model.SpecialType
import com.calvibex.schedule.data.repository.SpecialStats
import com.calvibex.schedule.data.repository.SyncCoordinator
import com.calvibex.schedule.ui.adapter.SpecialRecordAdapter
import com.calvibex.schedule.ui.base.AuthActivity
import com.calvibex.schedule.ui.widget.LabeledFabView
import com.calvibex.schedule.util.SystemBars
import kotlinx.coroutines.launch

/**
 * 成绩/存钱/充值 列表（同一个 Activity，根据 [EXTRA_TYPE] 切换）。
 * 顶部 stat-grid 展示：
 *  - 成绩：平均得分率（百分比）/ 最高分 / 记录数
 *  - 存钱：收入 / 支出 / 结余
 *  - 充值：总额 / 已用 / 余额（剩余为负时标红）
 */
class SpecialListActivity : AuthActivity() {

    private val viewModel: SpecialListViewModel by viewModels()
    /**
     * Tells AuthActivity which SyncCoordinator scope this screen belongs to.
     */
    override val refreshScope = SyncCoordinator.SyncScope.SPECIAL

    /**
     * Set once in onCreate before any bind call, because the header, the edit intents and
     * renderStats all read it.
     */
    private lateinit var type: SpecialType
    /**
     * Index 0, 1 and 2 match the _1, _2 and _3 views, in the order bindStats builds them;
     * renderStats and applyStatColor rely on that order.
     */
    private lateinit var statValues: List<TextView>
    private lateinit var statLabels: List<TextView>
    private lateinit var adapter: SpecialRecordAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_special_list)

        SystemBars.applySystemBarInsets(findViewById(R.id.top_bar), top = true, horizontal = true)
        SystemBars.applySystemBarInsets(
            findViewById(R.id.fab_add),
            bottom = true,
            horizontal = true,
        )

        // A missing or unrecognised extra falls back to SCORE whenever fromName returns null, so
        // the screen always has a type.
        type = SpecialType.fromName(intent.getStringExtra(EXTRA_TYPE))
            ?: SpecialType.SCORE

        // Views must be bound before observeState, since render writes to adapter, emptyView,
        // recyclerView and the stat lists.
        bindHeader()
        bindStats()
        bindList()
        bindFab()

        // Load receives the resolved type, so the list and the stats describe the same category.
        viewModel.load(type)
        viewModel.observeRepository()
        observeState()
    }

    private fun bindHeader() {
        findViewById<TextView>(R.id.tv_title).text = getString(type.labelRes)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
    }

    private fun bindStats() {
        val values = listOf(R.id.tv_stat_value_1, R.id.tv_stat_value_2, R.id.tv_stat_value_3)
        val labels = listOf(R.id.tv_stat_label_1, R.id.tv_stat_label_2, R.id.tv_stat_label_3)
        statValues = values.map { findViewById<TextView>(it) }
        statLabels = labels.map { findViewById<TextView>(it) }
    }

    private fun bindList() {
        // Each row click reuses the screen's type, so edits stay in the category being listed.
        adapter = SpecialRecordAdapter { record ->
            requireLogin {
                /**
                 * Passes the tapped record's id so the editor opens that record.
                 */
                startActivity(SpecialEditActivity.createIntent(this, type, record.id))
            }
        }
        recyclerView = findViewById(R.id.rv_records)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        emptyView = findViewById(R.id.tv_empty)
    }

    private fun bindFab() {
        val fab = findViewById<LabeledFabView>(R.id.fab_add)
        fab.setLabel(getString(R.string.special_list_add))
        fab.setIcon(R.drawable.ic_add)
        fab.setOnFabClick {
            requireLogin {
                // A null id asks the editor for a new record rather than an existing one.
                startActivity(SpecialEditActivity.createIntent(this, type, null))
            }
        }
    }

    private fun observeState() {
        lifecycleScope.launch {
            // Collection runs only while the activity is at least STARTED and restarts on return,
            // so render never touches views in the background.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { render(it) }
            }
        }
    }

    /**
     * Called for every emitted state and rebuilds the whole screen from it, with no memory of the
     * previous state.
     */
    private fun render(state: SpecialListViewModel.ListState) {
        adapter.submit(state.records)
        val isEmpty = state.records.isEmpty()
        // Exactly one of the placeholder and the list is visible; with no records the list is
        // hidden.
        emptyView.visibility = if (isEmpty) View.VISIBLE else View.GONE
        recyclerView.visibility = if (isEmpty) View.GONE else View.VISIBLE

        // Stats are recomputed even for an empty list, so the cells show the empty-list results
        // from SpecialStats instead of stale numbers.
        renderStats(state.records)
    }

    /**
     * 按分类填充三个 stat-grid：
     * - score: 平均得分率(%) / 最高分 / 记录数
     * - piggy: 收入 / 支出 / 结余
     * - prepaid: 总额 / 已用 / 余额（剩余为负时标红）
     */
    private fun renderStats(records: List<SpecialRecord>) {
        // Any type outside these three branches leaves the stat cells unchanged.
        when (type) {
            SpecialType.SCORE -> {
                val s = SpecialStats.score(records)
                statLabels[0].setText(R.string.special_stat_avg_rate)
                statValues[0].text = SpecialFormatter.percent(s.averageRate)
                statLabels[1].setText(R.string.special_stat_max_score)
                statValues[1].text = SpecialFormatter.score(s.maxScore)
                statLabels[2].setText(R.string.special_stat_count)
                statValues[2].text = s.count.toString()
                // Every score cell uses the brand colour.
                listOf(0, 1, 2).forEach { applyStatColor(it, R.color.brand_primary) }
            }
            SpecialType.PIGGY -> {
                val s = SpecialStats.piggy(records)
                statLabels[0].setText(R.string.special_stat_income)
                statValues[0].text = SpecialFormatter.amount(s.income)
                statLabels[1].setText(R.string.special_stat_expense)
                statValues[1].text = SpecialFormatter.amount(s.expense)
                statLabels[2].setText(R.string.special_stat_balance)
                statValues[2].text = SpecialFormatter.amount(s.balance)
                // Income, expense and balance get fixed colours; the balance stays brand-coloured
                // even when it is negative.
                applyStatColor(0, R.color.success)
                applyStatColor(1, R.color.error)
                applyStatColor(2, R.color.brand_primary)
            }
            // Remaining is coloured by sign: for example −5 turns red, while 0 or 12 stay
            // brand-coloured, since the test is strictly below zero.
            SpecialType.PREPAID -> {
                val s = SpecialStats.prepaid(records)
                statLabels[0].setText(R.string.special_stat_total)
                statValues[0].text = SpecialFormatter.amount(s.total)
                statLabels[1].setText(R.string.special_stat_used)
                statValues[1].text = SpecialFormatter.amount(s.used)
                statLabels[2].setText(R.string.special_stat_remaining)
                statValues[2].text = SpecialFormatter.amount(s.remaining)
                applyStatColor(0, R.color.brand_primary)
                applyStatColor(1, R.color.brand_primary)
                // 仅当余额 < 0 时渲染为红色
                applyStatColor(2, if (s.remaining < 0) R.color.error else R.color.brand_primary)
            }
            else -> Unit
        }
    }

    /**
     * Colours only the value view at the given index and leaves its label alone; the index must be
     * 0 to 2.
     */
    private fun applyStatColor(index: Int, colorRes: Int) {
        statValues[index].setTextColor(SpecialFormatter.color(this, colorRes))
    }

    companion object {
        /**
         * Key shared by createIntent and onCreate; it carries the enum name, which fromName turns
         * back into a type.
         */
        const val EXTRA_TYPE = "extra_special_type"

        fun createIntent(context: Context, type: SpecialType): Intent =
            Intent(context, SpecialListActivity::class.java)
                .putExtra(EXTRA_TYPE, type.name)
    }
}
