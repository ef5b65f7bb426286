/*
 * Drives the album screen from AlbumViewModel. A single collector redraws the month label, view
 * mode, backup status, timeline, starred records and album categories whenever the view state or
 * the sync state changes. Taps feed month changes, view toggling and the year-month dialog back
 * into the view model. Uploads, photo deletes and album creation or deletion go straight to
 * AlbumRepository through callRemote. Changes reach the screen through the repository's flows, so
 * callRemote only reports the outcome. Writes and record editing pass through requireLogin, while
 * guests can still browse and see guest wording.
 */
package com.calvibex.schedule.ui.album

import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.AlbumCategory
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.PhotoItem
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.repository.AlbumRepository
import com.calvibex.schedule.net.api.AuthRequiredException
import com.calvibex.schedule.ui.adapter.PhotoGridAdapter
import com.calvibex.schedule.ui.base.SyncFragment
import com.calvibex.schedule.ui.base.SyncViewModel
import com.calvibex.schedule.ui.login.AuthGuard
import com.calvibex.schedule.ui.record.RecordEditActivity
import com.calvibex.schedule.ui.widget.SectionHeaderView
import com.calvibex.schedule.util.DateUtils
import java.util.Calendar
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * 相册页：按月看照片与日记（宫格 / 日记两种视图），收藏、相册分类、云端备份状态，
 * 放照片（选图、上传）与写日记。写入都需登录；游客只看到提示文案。
 */
class AlbumFragment : SyncFragment() {

    /**
     * Scoped to this fragment and handed to SyncFragment as syncViewModel, so the base class syncs
     * through the same instance.
     */
    internal val viewModel: AlbumViewModel by viewModels()

    override val syncViewModel: SyncViewModel
        get() = viewModel

    /**
     * Assigned in onViewCreated; render may only run after that, which the collector started there
     * guarantees.
     */
    private lateinit var yearMonthView: TextView
    private lateinit var toggleView: TextView
    private lateinit var backupView: TextView
    private lateinit var emptyView: TextView
    private lateinit var contentList: RecyclerView
    private lateinit var starsHeader: View
    private lateinit var starsList: RecyclerView

    /**
     * Photo taps only show a hint with the photo's time; a long press asks for confirmation before
     * deleting.
     */
    private val timelineAdapter = AlbumTimelineAdapter(
        onDiaryClick = ::openRecord,
        onPhotoClick = { photo ->
            toast(getString(R.string.album_photo_detail_hint, DateUtils.dateTimeText(photo.timestamp)))
        },
        onPhotoLongClick = ::confirmDeletePhoto,
    )

    /** 收藏格子的 id 就是记录 id，点开编辑那条记录 */
    private val starsAdapter = PhotoGridAdapter { photo ->
        viewModel.state.value.starred.firstOrNull { it.id == photo.id }?.let(::openRecord)
    }

    /**
     * Tapping an album shows its name and count; a long press opens management, which refuses
     * system albums.
     */
    private val albumAdapter = AlbumCategoryAdapter(
        onClick = { album -> toast(getString(R.string.album_detail_hint, album.name, album.count)) },
        onLongClick = ::manageAlbum,
    )

    /** 取消选图时 uri 为 null，什么也不做 */
    private val photoPicker = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let(::uploadPhoto)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_album, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        yearMonthView = view.findViewById(R.id.tv_year_month)
        toggleView = view.findViewById(R.id.btn_view_toggle)
        backupView = view.findViewById(R.id.tv_backup_status)
        emptyView = view.findViewById(R.id.tv_empty)
        starsHeader = view.findViewById(R.id.header_stars)
        // The star and category headers are custom views whose titles are set in code.
        view.findViewById<SectionHeaderView>(R.id.header_stars).setTitle(getString(R.string.album_stars_title))
        view.findViewById<SectionHeaderView>(R.id.header_categories).setTitle(getString(R.string.album_category_title))

        view.findViewById<View>(R.id.btn_prev_month).setOnClickListener { viewModel.previousMonth() }
        view.findViewById<View>(R.id.btn_next_month).setOnClickListener { viewModel.nextMonth() }
        yearMonthView.setOnClickListener { pickYearMonth() }
        toggleView.setOnClickListener { viewModel.toggleViewMode() }
        view.findViewById<View>(R.id.btn_put_photo).setOnClickListener {
            if (!AuthGuard.isLoggedIn()) toast(getString(R.string.album_upload_need_login))
            requireLogin { photoPicker.launch(arrayOf("image/*")) }
        }
        view.findViewById<View>(R.id.btn_write_diary).setOnClickListener {
            requireLogin { startActivity(RecordEditActivity.createIntent(requireContext(), RecordType.DIARY)) }
        }
        view.findViewById<View>(R.id.btn_add_album).setOnClickListener { requireLogin { showCreateAlbum() } }

        // The timeline is a vertical list whose rows lay out their own photo columns, so the
        // layout manager stays linear in both view modes.
        contentList = view.findViewById<RecyclerView>(R.id.rv_content).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = timelineAdapter
        }
        starsList = view.findViewById<RecyclerView>(R.id.rv_stars).apply {
            // Starred items use a grid with the same column count as the timeline's grid mode.
            layoutManager = GridLayoutManager(requireContext(), GRID_COLUMNS)
            adapter = starsAdapter
        }
        view.findViewById<RecyclerView>(R.id.rv_categories).apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = albumAdapter
        }

        // repeatOnLifecycle stops collecting below STARTED and starts again on return, so render
        // never runs against a stopped view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // 同步状态变化（如退出登录）时也重绘，游客文案随登录状态更新
                viewModel.state.combine(viewModel.syncState) { state, _ -> state }.collect { render(it) }
            }
        }
    }

    /**
     * Recomputes every view from state on each call; nothing is kept between calls.
     */
    private fun render(state: AlbumViewModel.AlbumState) {
        val grid = state.viewMode == AlbumViewModel.ViewMode.GRID
        yearMonthView.text = state.yearMonthText
        toggleView.setText(if (grid) R.string.album_view_grid else R.string.album_view_list)
        // 游客没有云端数据，不显示备份状态
        backupView.isVisible = AuthGuard.isLoggedIn()
        backupView.text = getString(
            R.string.album_backup_status,
            state.backedUpPhotos,
            state.backedUpDiaries,
            state.remainingText,
        )
        // Grid mode gives each row GRID_COLUMNS cells, while diary mode gives one.
        timelineAdapter.submit(state.items, if (grid) GRID_COLUMNS else 1)
        contentList.isVisible = state.items.isNotEmpty()
        emptyView.isVisible = state.items.isEmpty()
        // The empty text differs for guests and logged-in users.
        emptyView.setText(if (AuthGuard.isLoggedIn()) R.string.album_empty else R.string.album_guest_empty)

        // 收藏的记录以首张图作格子，没有图的日记显示空白格
        starsHeader.isVisible = state.starred.isNotEmpty()
        // The starred list and its header are hidden together when nothing is starred.
        starsList.isVisible = state.starred.isNotEmpty()
        // Each starred record becomes a cell whose PhotoItem id is the record id, which the stars
        // click handler uses to find the record again. A record without media gets a blank path
        // and therefore an empty cell.
        starsAdapter.submit(state.starred.map {
            PhotoItem(it.id, it.firstMedia, it.babyId, it.timestamp, it.displayTitle(getString(it.type.labelRes)))
        })
        // System albums always come first, followed by the user's albums from state.
        albumAdapter.submit(systemAlbums() + state.albums)
    }

    /** 系统相册（生日、旅行、第一次）由应用给出，排在用户相册前，不可删除 */
    private fun systemAlbums(): List<AlbumCategory> = SYSTEM_ALBUMS.map { (id, nameRes) ->
        AlbumCategory(id = id, name = getString(nameRes), system = true)
    }

    /**
     * Opens the editor for this record's type and id; guests go through login first.
     */
    private fun openRecord(record: BabyRecord) {
        requireLogin { startActivity(RecordEditActivity.createIntent(requireContext(), record.type, record.id)) }
    }

    /** 年、月两个滚轮；年份从十年前到当前（或正在看的）年份 */
    private fun pickYearMonth() {
        val state = viewModel.state.value
        val ctx = requireContext()
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        // The year range runs from YEARS_BACK years ago to this year and stretches to include the
        // viewed year. If this year is Y and the viewed year is Y−12, the range is Y−12 to Y.
        val yearPicker = NumberPicker(ctx).apply {
            minValue = minOf(state.year, thisYear - YEARS_BACK)
            maxValue = maxOf(state.year, thisYear)
            value = state.year
            wrapSelectorWheel = false
        }
        val monthPicker = NumberPicker(ctx).apply {
            // Months are 1-based here, exactly as passed to selectYearMonth.
            minValue = 1
            maxValue = 12
            value = state.month
        }
        val pickers = LinearLayout(ctx).apply {
            gravity = Gravity.CENTER
            addView(yearPicker)
            addView(monthPicker)
        }
        // The choice is applied only on confirm; cancel leaves the month unchanged.
        AlertDialog.Builder(ctx)
            .setTitle(R.string.album_pick_year_month)
            .setView(pickers)
            .setPositiveButton(R.string.common_confirm) { _, _ ->
                viewModel.selectYearMonth(yearPicker.value, monthPicker.value)
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    private fun showCreateAlbum() {
        val input = EditText(requireContext()).apply {
            setHint(R.string.album_custom_name_hint)
            isSingleLine = true
        }
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.album_add_custom)
            .setView(input)
            .setPositiveButton(R.string.common_confirm) { _, _ ->
                val name = input.text.toString().trim()
                // A blank name closes the dialog without creating anything or showing a message.
                if (name.isNotEmpty()) callRemote(R.string.album_create_failed) { AlbumRepository.createAlbum(name) }
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    /** 系统相册不可删除；自定义相册确认后删除 */
    private fun manageAlbum(album: AlbumCategory) {
        // System albums are built locally with system set, so they are refused before any dialog
        // opens.
        if (album.system) {
            toast(getString(R.string.album_system_hint))
            return
        }
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.album_manage)
            .setMessage(getString(R.string.album_delete_hint, album.name))
            .setPositiveButton(R.string.common_delete) { _, _ ->
                callRemote(R.string.album_delete_failed) { AlbumRepository.deleteAlbum(album) }
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    private fun confirmDeletePhoto(photo: PhotoItem) {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.album_delete_photo)
            .setMessage(R.string.album_delete_photo_hint)
            .setPositiveButton(R.string.common_delete) { _, _ ->
                callRemote(R.string.album_delete_photo_failed, R.string.album_photo_deleted) {
                    // Deletes by photo id; the photo leaves the timeline when the repository's
                    // flow updates.
                    AlbumRepository.deletePhoto(photo.id)
                }
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    /**
     * Reached only with a non-null uri from the picker, which itself opens only after
     * requireLogin.
     */
    private fun uploadPhoto(uri: Uri) {
        callRemote(R.string.album_upload_failed, R.string.album_upload_success) {
            AlbumRepository.putPhoto(requireContext().contentResolver, uri)
        }
    }

    /**
     * 调后端：成功时提示 [doneRes]；会话失效时去登录、成功后重试；其它失败提示 [failedRes]（带原因）。
     * 页面数据随仓库的 StateFlow 自动刷新。
     */
    private fun callRemote(@StringRes failedRes: Int, @StringRes doneRes: Int? = null, call: suspend () -> Result<*>) {
        // Runs in the fragment's lifecycleScope rather than the view's, so a call started from a
        // dialog is not cancelled when only the view is destroyed. The retry given to
        // onAuthRequired is this same callRemote with identical arguments, so the remote call runs
        // again from the start and can ask for login once more if it fails again.
        lifecycleScope.launch {
            call()
                .onSuccess { doneRes?.let { toast(getString(it)) } }
                .onFailure { e ->
                    if (AuthRequiredException.isAuthRequired(e)) onAuthRequired { callRemote(failedRes, doneRes, call) }
                    else toast(getString(failedRes, e.message.orEmpty()))
                }
        }
    }

    /**
     * Uses requireContext, which throws if the fragment is no longer attached.
     */
    private fun toast(text: String) {
        Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()
    }

    private companion object {
        /** 宫格模式每行照片数，与 AlbumViewModel 的分行一致 */
        const val GRID_COLUMNS = 3
        /**
         * Number of years before the current one that the year picker offers.
         */
        const val YEARS_BACK = 10
        /**
         * Fixed ids paired with name resources; systemAlbums turns each pair into an album marked
         * as system.
         */
        val SYSTEM_ALBUMS = listOf(
            "system_birthday" to R.string.album_birthday,
            "system_travel" to R.string.album_travel,
            "system_first_time" to R.string.album_first_time,
        )
    }
}
