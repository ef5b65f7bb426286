/*
 * Drives the album tab of the full app under Robolectric against a backend stub server. It covers
 * month navigation, timeline layout in list and grid views, writing a diary, deleting and
 * uploading photos, custom albums, and the guest state after logout. Tests seed data through the
 * repositories after logging in on the stub, reset memory, then open the tab and wait for its sync
 * state to settle. Views are looked up inside the fragment's own view. Dialogs are reached through
 * Robolectric's latest-dialog shadow, and the main looper is idled so that posted work runs before
 * each assertion.
 */
package com.calvibex.schedule.ui.album

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.calvibex.schedule.R
import com.calvibex.schedule.at
import com.calvibex.schedule.data.model.BabyProfile
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.repository.AlbumRepository
import com.calvibex.schedule.data.repository.BabyRepository
import com.calvibex.schedule.data.repository.RecordRepository
import com.calvibex.schedule.loginOnStub
import com.calvibex.schedule.resetMemory
import com.calvibex.schedule.startApp
import com.calvibex.schedule.ui.base.SyncViewModel
import com.calvibex.schedule.ui.login.LoginActivity
import com.calvibex.schedule.ui.main.MainActivity
import com.calvibex.schedule.ui.record.RecordEditActivity
import com.calvibex.schedule.ui.widget.FieldInputView
import com.calvibex.schedule.waitUntil
import com.calvibex.stubserver.BackendStubServer
import java.io.File
import java.time.Duration
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AlbumTabTest {

    /**
     * This is nullable so tearDown can skip the stop when nothing was started. In tearDown, `?:
     * Unit` keeps the expression body's type Unit.
     */
    private var server: BackendStubServer? = null
    private lateinit var main: MainActivity
    private lateinit var album: AlbumFragment

    @Before
    fun setUp() = resetMemory()

    @After
    fun tearDown() = server?.stop() ?: Unit

    /**
     * Opens the album tab and finds the fragment by its tag_album tag. It then waits until the
     * view model has left Idle and Loading, so every later check sees a finished load.
     */
    private fun openAlbum() {
        main = startApp()
        main.findViewById<View>(R.id.tab_album).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        album = main.supportFragmentManager.findFragmentByTag("tag_album") as AlbumFragment
        waitUntil { album.viewModel.syncState.value.let { it != SyncViewModel.SyncState.Loading && it != SyncViewModel.SyncState.Idle } }
        frame()
    }

    /** Lets the main looper run a frame, so lists lay out their rows. */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * The search runs inside the album fragment's view, so views of other tabs with the same id
     * cannot match.
     */
    private fun <T : View> find(id: Int): T = album.requireView().findViewById(id)

    private fun click(id: Int) = find<View>(id).performClick()

    private fun text(id: Int) = find<TextView>(id).text.toString()

    /**
     * The position is a child index of the RecyclerView, so it only reaches rows that are laid
     * out. frame() must run after any change.
     */
    private fun row(listId: Int, position: Int): View = find<RecyclerView>(listId).getChildAt(position)

    /** The layout of each row of the month's timeline, with the photo count of photo rows. */
    private fun timeline(): List<String> = find<RecyclerView>(R.id.rv_content).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.map {
            // Photo rows are recognised by their id and reported with their photo count. Every
            // other row is reported by the resource name of its view type, which is a layout id
            // here.
            if (it.id == R.id.ll_photo_row) "photos:${(it as ViewGroup).childCount}"
            else main.resources.getResourceEntryName(list.getChildViewHolder(it).itemViewType)
        }
    }

    /**
     * Idling after the click lets the button handler's posted work finish before the next
     * assertion.
     */
    private fun dialogButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Depth-first walk that yields the view itself and then each child subtree in order, so dialog
     * contents can be found without ids.
     */
    private fun View.tree(): Sequence<View> =
        sequenceOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).tree() } } ?: emptySequence())

    /**
     * Returns views of type T in the latest dialog in tree order. The year-and-month destructuring
     * below relies on years coming first.
     */
    private inline fun <reified T : View> dialogViews() = ShadowDialog.getLatestDialog().window!!.decorView.tree().filterIsInstance<T>().toList()

    /**
     * Returns the newest toast's text, or null if no toast has been shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * Writes a three-byte file in the app cache. Its file Uri is what the photo put reads, and the
     * seeding calls succeed with it.
     */
    private fun image(name: String) = File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(byteArrayOf(1, 2, 3)) }

    @Test
    fun theAlbumTabShowsAMonthAndPutsPhotosDiariesAndAlbums() {
        server = loginOnStub()
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        // Seeds one baby, four photos on 5 March 2024 at hours 10 to 13, and a favourite diary
        // that evening. The diary is kept to check the id a tap opens later.
        val diary = runBlocking {
            BabyRepository.add(BabyProfile(nickname = "小米")).getOrThrow()
            (10..13).forEach { h -> AlbumRepository.putPhoto(resolver, Uri.fromFile(image("p$h.jpg")), at(2024, 3, 5, h)).getOrThrow() }
            RecordRepository.add(BabyRecord(title = "第一次翻身", timestamp = at(2024, 3, 5, 20), favorite = true)).getOrThrow()
        }
        resetMemory()
        openAlbum()
        val now = Calendar.getInstance()
        // The label is built from the device clock with MONTH + 1, because Calendar months start
        // at 0. The seeded data is in March 2024, so the current month starts with the empty text.
        val thisMonth = "${now.get(Calendar.YEAR)}年${now.get(Calendar.MONTH) + 1}月"
        assertEquals(thisMonth, text(R.id.tv_year_month))
        assertEquals(main.getString(R.string.album_empty), text(R.id.tv_empty))
        assertEquals(main.getString(R.string.album_backup_status, 4, 1, "全部已备份"), text(R.id.tv_backup_status))
        assertEquals(View.VISIBLE, find<View>(R.id.rv_stars).visibility)
        // With one favourite record seeded, the stars list holds one item.
        assertEquals(1, find<RecyclerView>(R.id.rv_stars).adapter!!.itemCount)

        // A diary written from the album shows in this month.
        click(R.id.btn_write_diary)
        // The editor is built from the intent the main activity started, so it receives the DIARY
        // type extra set by the album.
        val editor = Robolectric.buildActivity(RecordEditActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals(RecordType.DIARY.name, editor.intent.getStringExtra(RecordEditActivity.EXTRA_TYPE))
        editor.findViewById<FieldInputView>(R.id.field_title).editText.setText("今天会笑了")
        editor.findViewById<View>(R.id.btn_save).performClick()
        // Saving runs asynchronously. The test waits for the editor to finish, then lets a frame
        // pass before reading the timeline.
        waitUntil { editor.isFinishing }
        frame()
        // The new diary appears in the current month as a date header followed by a diary row.
        assertEquals(listOf("item_album_date_header", "item_album_diary"), timeline())
        assertEquals("今天会笑了", (row(R.id.rv_content, 1).findViewById<TextView>(R.id.tv_diary_title)).text.toString())

        // Months back and forth, and one picked.
        click(R.id.btn_prev_month)
        click(R.id.btn_next_month)
        assertEquals(thisMonth, text(R.id.tv_year_month))
        click(R.id.tv_year_month)
        // The picker dialog holds two NumberPickers, years then months. The month is set 1-based,
        // so 3 means March.
        val (years, months) = dialogViews<NumberPicker>()
        years.value = 2024
        months.value = 3
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        frame()
        assertEquals("2024年3月", text(R.id.tv_year_month))
        assertEquals(View.GONE, find<View>(R.id.tv_empty).visibility)
        // In list view the day shows its header, then the diary, then each of the four photos in
        // its own row.
        assertEquals(listOf("item_album_date_header", "item_album_diary") + List(4) { "photos:1" }, timeline())
        // The day header text is formatted with the counts 4 and 1 for that day.
        assertEquals(main.getString(R.string.album_day_count, 4, 1), row(R.id.rv_content, 0).findViewById<TextView>(R.id.tv_date_count).text.toString())
        click(R.id.btn_view_toggle)
        frame()
        assertEquals(main.getString(R.string.album_view_grid), text(R.id.btn_view_toggle))
        // Grid view packs the four photos into rows of three and one, after which the diary
        // follows. Row 3 is therefore the diary.
        assertEquals(listOf("item_album_date_header", "photos:3", "photos:1", "item_album_diary"), timeline())
        row(R.id.rv_content, 3).performClick()
        // Tapping the diary row opens the editor with the seeded diary's id.
        assertEquals(diary.id, shadowOf(main).nextStartedActivity.getStringExtra(RecordEditActivity.EXTRA_RECORD_ID))

        // A photo deleted after its confirmation.
        (row(R.id.rv_content, 2) as ViewGroup).getChildAt(0).performLongClick()
        // Confirms the deletion that the long-press on the lone photo in the second grid row asked
        // for. The three remaining photos then fit in one grid row.
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        waitUntil { toast() == main.getString(R.string.album_photo_deleted) }
        frame()
        assertEquals(listOf("item_album_date_header", "photos:3", "item_album_diary"), timeline())

        // A photo put: picked, uploaded to the stand-in; an unreadable one fails.
        click(R.id.btn_put_photo)
        // The photo pick is started for a result. The test answers it with a file Uri, as a picker
        // would.
        val pick = shadowOf(main).nextStartedActivityForResult.intent
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image("new.jpg"))))
        waitUntil { toast() == main.getString(R.string.album_upload_success) }
        // The newest photo by timestamp is the upload, and its remote URL must start with the stub
        // server's base URL.
        assertTrue(AlbumRepository.photos.value.maxByOrNull { it.timestamp }!!.remoteUrl.startsWith(server!!.baseUrl))
        assertEquals(main.getString(R.string.album_backup_status, 4, 2, "全部已备份"), text(R.id.tv_backup_status))
        click(R.id.btn_put_photo)
        val again = shadowOf(main).nextStartedActivityForResult.intent
        // A Uri to a missing file cannot be read, so the put fails with a toast that carries the
        // reason.
        shadowOf(main).receiveResult(again, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File("/nonexistent/x.jpg"))))
        // The test waits for the toast to change, because the success toast from the previous
        // upload is still the latest one.
        waitUntil { toast() != main.getString(R.string.album_upload_success) }
        assertEquals(main.getString(R.string.album_upload_failed, "无法读取图片"), toast())

        // Albums: the system ones refuse deletion; a custom one is created and deleted.
        val systemCount = find<RecyclerView>(R.id.rv_categories).adapter!!.itemCount
        click(R.id.btn_add_album)
        dialogViews<EditText>().single().setText("满月")
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        // allAlbums becomes non-empty once the custom album is saved and empty again after it is
        // deleted. The built-in entries stay in the list, so allAlbums holds only custom ones.
        waitUntil { AlbumRepository.allAlbums().isNotEmpty() }
        frame()
        assertEquals(systemCount + 1, find<RecyclerView>(R.id.rv_categories).adapter!!.itemCount)
        assertEquals("满月", row(R.id.rv_categories, systemCount).findViewById<TextView>(R.id.tv_name).text.toString())
        // Long-pressing a built-in album only shows the system hint toast.
        row(R.id.rv_categories, 0).performLongClick()
        assertEquals(main.getString(R.string.album_system_hint), toast())
        row(R.id.rv_categories, systemCount).performLongClick()
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        waitUntil { AlbumRepository.allAlbums().isEmpty() }
        frame()
        assertEquals(systemCount, find<RecyclerView>(R.id.rv_categories).adapter!!.itemCount)
    }

    @Test
    fun aGuestSeesTheGuestTextAndIsSentToLoginToPutAPhoto() {
        // Logged out from Mine after the album was seen logged in
        server = loginOnStub()
        // The tab is first seen while logged in, so the later guest texts show it reacting to the
        // logout, not just to a first load.
        openAlbum()
        assertEquals(main.getString(R.string.album_empty), text(R.id.tv_empty))
        main.findViewById<View>(R.id.tab_mine).performClick()
        frame()
        // Logout from the Mine tab asks for confirmation, and the positive button carries it out.
        main.findViewById<View>(R.id.ll_logout).performClick()
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        main.findViewById<View>(R.id.tab_album).performClick()
        // Returning to the album tab must move its view model to NotLoggedIn.
        waitUntil { album.viewModel.syncState.value == SyncViewModel.SyncState.NotLoggedIn }
        assertEquals(main.getString(R.string.album_guest_empty), text(R.id.tv_empty))
        assertEquals(View.GONE, find<View>(R.id.tv_backup_status).visibility)
        assertEquals(View.GONE, find<View>(R.id.rv_stars).visibility)
        // As a guest, put-photo shows the need-login toast and starts login for a result instead
        // of the picker.
        click(R.id.btn_put_photo)
        assertEquals(main.getString(R.string.album_upload_need_login), toast())
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivityForResult.intent.component?.className)
    }
}
