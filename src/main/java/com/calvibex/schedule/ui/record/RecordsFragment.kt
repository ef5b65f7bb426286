/*
 * Shows records from the view model's state and turns user input into view model calls: the search
 * dialog, the star-only chip, one chip per scene and the clear-filter link. Each emitted state is
 * drawn by render, which pushes the list, empty message, filter bar and chip selection back into
 * the views. onViewCreated binds every lateinit view before observeState starts collecting,
 * because render touches all of them. Edit, favorite and delete actions first check the login; if
 * it is missing, they retry once the login flow finishes.
 */
package com.calvibex.schedule.ui.record

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.RecordScene
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.net.api.AuthRequiredException
import com.calvibex.schedule.ui.adapter.DateGroupedRecordAdapter
import com.calvibex.schedule.ui.base.SyncFragment
import com.calvibex.schedule.ui.base.SyncViewModel
import com.calvibex.schedule.ui.login.AuthGuard
import kotlinx.coroutines.launch

/**
 * 记录列表：按日期分组展示，支持关键字 / 顶部类别 / 特别关注筛选。
 */
class RecordsFragment : SyncFragment() {

  /**
   * SyncFragment works through this property, so the base class and this fragment share the same
   * RecordsViewModel instance.
   */
  override val syncViewModel: SyncViewModel
    get() = viewModel

  private val viewModel: RecordsViewModel by viewModels()

  private lateinit var recyclerView: RecyclerView
  private lateinit var emptyContainer: View
  private lateinit var emptyView: TextView
  private lateinit var filterBarContainer: LinearLayout
  private lateinit var filterBarText: TextView
  private lateinit var clearFilterView: TextView
  private lateinit var chipGroup: ChipGroup
  private lateinit var starChip: Chip
  private lateinit var adapter: DateGroupedRecordAdapter

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View = inflater.inflate(R.layout.fragment_records, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    bindHeader(view)
    bindCategories(view)
    bindList(view)
    observeState()
  }

  private fun bindHeader(view: View) {
    view.findViewById<View>(R.id.iv_search).setOnClickListener {
      showSearchDialog()
    }
    starChip = view.findViewById(R.id.chip_star_only)
    // This listener also fires when render sets isChecked in code. In that case it only sends back
    // the starOnly value the state already holds.
    starChip.setOnCheckedChangeListener { _, checked ->
      viewModel.setStarOnly(checked)
    }
  }

  private fun bindCategories(view: View) {
    chipGroup = view.findViewById(R.id.chip_group_category)
    chipGroup.isSingleSelection = true
    // Adds one chip per RecordScene, in declaration order. The chip's tag keeps its scene, so
    // syncChipSelection can match chips to the state without relying on generated ids.
    RecordScene.values().forEach { scene ->
      val chip = (Chip(requireContext())).apply {
        id = View.generateViewId()
        text = getString(scene.labelRes)
        isCheckable = true
        isCheckedIconVisible = false
        tag = scene
        setChipBackgroundColorResource(R.color.chip_bg_selector)
        chipStrokeWidth = resources.getDimension(R.dimen.spacing_xxs)
        setChipStrokeColorResource(R.color.chip_stroke_selector)
        setTextColor(ContextCompat.getColorStateList(context, R.color.chip_text_selector))
        textSize = TEXT_SIZE_BODY_SP
        chipMinHeight = resources.getDimensionPixelSize(R.dimen.chip_min_height).toFloat()
        chipCornerRadius = resources.getDimension(R.dimen.radius_pill)
        // A click listener is used rather than a checked-change listener, so the checks that
        // syncChipSelection sets in code never call selectScene again.
        setOnClickListener { viewModel.selectScene(scene) }
      }
      chipGroup.addView(chip)
    }
    (chipGroup.getChildAt(0) as? Chip)?.isChecked = true
  }

  private fun bindList(view: View) {
    adapter = DateGroupedRecordAdapter(
      onRecordClick = { record -> openRecordEditor(record.type, record.id) },
      onRecordAction = { record, action -> handleRecordAction(record, action) }
    )
    recyclerView = view.findViewById(R.id.rv_records)
    recyclerView.layoutManager = LinearLayoutManager(requireContext())
    recyclerView.adapter = adapter
    emptyContainer = view.findViewById(R.id.ll_empty)
    emptyView = view.findViewById(R.id.tv_empty)
    filterBarContainer = view.findViewById(R.id.ll_filter_bar)
    filterBarText = view.findViewById(R.id.tv_filter_bar)
    clearFilterView = view.findViewById(R.id.tv_clear_filter)
    clearFilterView.setOnClickListener { viewModel.clearFilters() }
  }

  /**
   * Collection is tied to viewLifecycleOwner and to the STARTED state. It stops when the view
   * stops or is destroyed and resumes on restart, so render never touches views that are gone.
   */
  private fun observeState() {
    val lifecycleOwner = viewLifecycleOwner
    lifecycleOwner.lifecycleScope.launch {
      lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        viewModel.state.collect { state -> render(state) }
      }
    }
  }

  private fun render(state: RecordsViewModel.RecordsState) {
    adapter.submit(state.items)
    val isEmpty = state.items.isEmpty()
    emptyContainer.visibility = if (isEmpty) View.VISIBLE else View.GONE
    // The login status is read on each render, so the empty message reflects the login state at
    // that moment.
    emptyView.text = if (AuthGuard.isLoggedIn()) {
      getString(R.string.records_empty)
    } else {
      getString(R.string.records_guest_empty)
    }
    recyclerView.visibility = if (isEmpty) View.GONE else View.VISIBLE

    filterBarContainer.visibility = if (state.filtering) View.VISIBLE else View.GONE
    if (state.filtering) {
      // The filter bar text is set only while filtering, since the bar is hidden otherwise.
      // matchCount is formatted into the string resource.
      filterBarText.text = getString(R.string.records_filtering, state.matchCount)
    }

    // Setting the check only when it differs keeps the listener above from firing on every render.
    if (starChip.isChecked != state.starOnly) {
      starChip.isChecked = state.starOnly
    }
    syncChipSelection(state.scene)
  }

  private fun syncChipSelection(scene: RecordScene) {
    // Each chip ends up checked only if its tag equals the state's scene; children that are not
    // chips are skipped. For example, if the state holds the second scene, the first chip is
    // unchecked and the second is checked.
    for (i in 0 until chipGroup.childCount) {
      val chip = chipGroup.getChildAt(i) as? Chip ?: continue
      val target = chip.tag == scene
      if (chip.isChecked != target) chip.isChecked = target
    }
  }

  private fun showSearchDialog() {
    val input = EditText(requireContext()).apply {
      hint = getString(R.string.records_search_hint)
      inputType = android.text.InputType.TYPE_CLASS_TEXT
      // Reads the state's current value once, so the dialog opens holding the keyword that is
      // active now.
      setText(viewModel.state.value.keyword)
      setSingleLine()
    }
    val padding = resources.getDimensionPixelSize(R.dimen.spacing_lg)
    val container = LinearLayout(requireContext()).apply {
      setPadding(padding, padding / 2, padding, 0)
      addView(input)
    }
    AlertDialog.Builder(requireContext())
      .setTitle(R.string.records_search)
      .setView(container)
      .setPositiveButton(R.string.common_confirm) { _, _ ->
        viewModel.search(input.text?.toString().orEmpty())
      }
      .setNegativeButton(R.string.common_cancel, null)
      .show()
  }

  private fun handleRecordAction(record: BabyRecord, action: DateGroupedRecordAdapter.RecordAction) {
    // When the user is not logged in, the action is passed to requireLogin as a retry. The retry
    // runs this method again, so the login check repeats.
    if (!AuthGuard.isLoggedIn()) {
      requireLogin { handleRecordAction(record, action) }
      return
    }
    when (action) {
      DateGroupedRecordAdapter.RecordAction.EDIT -> openRecordEditor(record.type, record.id)
      DateGroupedRecordAdapter.RecordAction.FAVORITE -> {
        // The message is chosen from the favorite flag before the toggle. A record that is not yet
        // a favorite yields "favorited", and one that is yields "canceled".
        val successText = if (!record.favorite) R.string.records_favorited else R.string.records_favorite_canceled
        viewModel.toggleFavorite(record) { result ->
          val msg = if (result.isSuccess) successText else R.string.record_favorite_failed
          Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
        }
      }
      DateGroupedRecordAdapter.RecordAction.DELETE -> confirmDelete(record)
      else -> {}
    }
  }

  private fun confirmDelete(record: BabyRecord) {
    val label = getString(record.type.labelRes)
    AlertDialog.Builder(requireContext())
      .setTitle(R.string.record_delete_confirm_title)
      .setMessage(getString(R.string.record_delete_confirm_message, label))
      .setPositiveButton(R.string.common_delete) { _, _ ->
        viewLifecycleOwner.lifecycleScope.launch {
          viewModel.delete(record)
            .onSuccess {
              Toast.makeText(requireContext(), R.string.record_deleted, Toast.LENGTH_SHORT).show()
            }
            .onFailure { error ->
              if (AuthRequiredException.isAuthRequired(error)) {
                onAuthRequired { confirmDelete(record) }
              } else {
                Toast.makeText(requireContext(), R.string.record_delete_failed, Toast.LENGTH_SHORT).show()
              }
            }
        }
      }
      .setNegativeButton(R.string.common_cancel, null)
      .show()
  }

  private fun openRecordEditor(type: RecordType, recordId: String? = null) {
    startActivity(RecordEditActivity.createIntent(requireContext(), type, recordId))
  }

  private companion object {
    /**
     * Chip text size, applied through the Chip's textSize property.
     */
    const val TEXT_SIZE_BODY_SP = 14f
  }
}
