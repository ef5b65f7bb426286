/*
 * Exercises the Mine tab and each page it opens. Every test starts from reset memory, freshly
 * reloaded OutingRepository and SettingsRepository, and a login on a BackendStubServer that
 * tearDown stops. Data is mostly added through the repositories, sometimes followed by resetMemory
 * so the screens must fetch it from the server again. Shared helpers such as openMine, open,
 * started, pressDialog, toast, textViews and rowTitled reach a row's page, catch the activity it
 * started and read dialogs, toasts and views. Results are checked both on screen and in repository
 * state after a reload or a server fetch.
 */
package com.calvibex.schedule.ui.mine

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.calvibex.schedule.R
import com.calvibex.schedule.at
import com.calvibex.schedule.data.model.*
import com.calvibex.schedule.data.repository.*
import com.calvibex.schedule.loginOnStub
import com.calvibex.schedule.reload
import com.calvibex.schedule.awaitSyncs
import com.calvibex.schedule.resetMemory
import com.calvibex.schedule.startApp
import com.calvibex.schedule.ui.baby.*
import com.calvibex.schedule.ui.help.HelpActivity
import com.calvibex.schedule.ui.login.LoginActivity
import com.calvibex.schedule.ui.milestone.MilestoneLibraryActivity
import com.calvibex.schedule.ui.record.RecordEditActivity
import com.calvibex.schedule.ui.record.RecordSearchActivity
import com.calvibex.schedule.ui.settings.GeneralSettingsActivity
import com.calvibex.schedule.ui.special.SpecialListActivity
import com.calvibex.schedule.ui.webview.WebViewActivity
import com.calvibex.schedule.ui.widget.FieldInputView
import com.calvibex.schedule.ui.widget.SegmentedControlView
import com.calvibex.schedule.util.DateUtils
import com.calvibex.schedule.util.UserPrefs
import com.calvibex.schedule.waitUntil
import com.calvibex.stubserver.BackendStubServer
import com.google.android.material.chip.Chip
import java.io.File
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Mine tab and the pages it opens, each reached from the app's start. */
@RunWith(RobolectricTestRunner::class)
class MineTest {

    /**
     * Set in setUp before every test, so tearDown can stop it without a null check.
     */
    private lateinit var server: BackendStubServer

    @Before
    fun setUp() {
        // Memory is cleared first, then the two repositories reload their stored state, and the
        // login runs last.
        resetMemory()
        reload(OutingRepository)
        reload(SettingsRepository)
        server = loginOnStub()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Drops cached babies and pulls them from the server again, so later checks see what the
     * server stored and not what the page left in memory.
     */
    private fun fetchBabies() {
        resetMemory()
        runBlocking { SyncCoordinator.refresh(SyncCoordinator.SyncScope.BABY) }
    }

    private fun field(page: Activity, id: Int) = page.findViewById<FieldInputView>(id)

    @Test
    fun babyProfileAddsWithAvatarAndEditsTheCurrentBaby() {
        // No baby yet: the profile row adds one.
        val page = openMine().open<BabyProfileActivity>(R.string.mine_baby_profile)
        // With no baby yet, the page shows the add title, and saving without a nickname is refused
        // with a toast.
        assertEquals(page.getString(R.string.baby_profile_add_title), page.root.text(R.id.tv_title))
        page.root.click(R.id.btn_save)
        assertEquals(page.getString(R.string.baby_profile_error_nickname), toast())

        page.root.click(R.id.iv_avatar)
        val picked = File.createTempFile("avatar", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Answers the picker intent that the avatar tap started with a local file URI, which
        // starts the avatar upload.
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        field(page, R.id.field_nickname).editText.setText("小米")
        // The third segment is picked; the gender read back later is 2, so the segments are
        // indexed from 0.
        page.findViewById<SegmentedControlView>(R.id.segment_gender).getChildAt(2).performClick()
        // The birth field opens a DatePickerDialog, whose months are zero-based, so month 0 below
        // is January and the field then reads 2024-01-15.
        field(page, R.id.field_birth).editText.performClick()
        (latestDialog<DatePickerDialog>()).updateDate(2024, 0, 15)
        pressDialog()
        assertEquals("2024-01-15", field(page, R.id.field_birth).fieldValue)
        val birth = at(2024, 1, 15)
        // The info line combines the age text, the sign string expected for a 2024 birth, and the
        // number of days to the next birthday.
        assertEquals(page.getString(R.string.baby_profile_birth_info, DateUtils.ageText(birth), "龙", DateUtils.daysToNextBirthday(birth)), page.root.text(R.id.tv_birth_info))
        field(page, R.id.field_height).editText.setText("50.5")
        field(page, R.id.field_weight).editText.setText("3.2")
        // avatarPath is private, so it is read by reflection; it starts with the server URL once
        // the upload has finished.
        val avatarPath = BabyProfileActivity::class.java.getDeclaredField("avatarPath").apply { isAccessible = true }
        waitUntil { (avatarPath.get(page) as String).startsWith(server.baseUrl) } // the upload landed
        page.root.click(R.id.btn_save)
        // Saving finishes the page asynchronously, so the test waits before fetching.
        waitUntil { page.isFinishing }
        fetchBabies()
        val baby = BabyRepository.current()!!
        assertEquals(listOf("小米", 2, 50.5f, 3.2f), listOf(baby.nickname, baby.gender, baby.birthHeight, baby.birthWeight))
        // What is stored is the server file URL, not the local temp path.
        assertTrue(baby.avatarPath.startsWith(server.baseUrl + "files/"))

        val edit = openMine().open<BabyProfileActivity>(R.string.mine_baby_profile)
        // Editing shows the plain title and prefills the saved birth height.
        assertEquals(edit.getString(R.string.baby_profile_title) to "50.5", edit.root.text(R.id.tv_title) to field(edit, R.id.field_height).fieldValue)
        field(edit, R.id.field_nickname).editText.setText("米粒")
        // Saved while a new avatar still uploads: the uploaded path is what is stored.
        edit.root.click(R.id.iv_avatar)
        shadowOf(edit).receiveResult(shadowOf(edit).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // Save is pressed right after the new pick, without waiting for the upload; the assertions
        // below expect the uploaded path to be saved.
        edit.root.click(R.id.btn_save)
        waitUntil { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        fetchBabies()
        val edited = BabyRepository.current()!!
        assertEquals("米粒", edited.nickname)
        // The second upload gives a new server path, and that path replaces the old one.
        assertTrue(edited.avatarPath != baby.avatarPath && edited.avatarPath.startsWith(server.baseUrl + "files/"))
    }

    @Test
    fun severalBabiesSwitchDeleteKeepOneAndAdd() {
        runBlocking {
            // Two babies; the first one added is current, as the marks checked below expect.
            BabyRepository.add(BabyProfile(nickname = "大宝", birthTimeMs = at(2022, 3, 1)))
            BabyRepository.add(BabyProfile(nickname = "二宝", birthTimeMs = at(2024, 6, 1)))
        }
        val mine = openMine()
        mine.requireView().rowTitled(mine.getString(R.string.mine_multi_baby)).performClick()
        // More than one baby: the switch dialog first; its manage button opens the page.
        pressDialog(DialogInterface.BUTTON_NEUTRAL)
        val page = started<MultiBabyActivity>(mine.requireActivity())
        // The name's TextView sits three levels under its row; the result is null once the row is
        // gone.
        fun row(name: String) = page.findViewById<View>(R.id.ll_baby_list).textViews(name).singleOrNull()?.parent?.parent?.parent as View?
        fun marked(name: String) = row(name)!!.shows(R.id.tv_current)
        assertTrue(marked("大宝") && !marked("二宝"))
        row("二宝")!!.performClick()
        // Tapping another row makes that baby current asynchronously, and the current mark moves
        // with it.
        waitUntil { BabyRepository.current()?.nickname == "二宝" }
        assertTrue(marked("二宝") && !marked("大宝"))
        assertEquals(page.getString(R.string.multi_baby_switched, "二宝"), toast())

        // Delete asks first; the row disappears once the deletion lands.
        row("大宝")!!.click(R.id.btn_delete)
        pressDialog()
        waitUntil { row("大宝") == null }
        assertEquals(listOf("二宝"), BabyRepository.all().map { it.nickname })
        row("二宝")!!.click(R.id.btn_delete)
        // The last baby cannot be deleted: a toast shows and the count stays at 1.
        assertEquals(page.getString(R.string.multi_baby_keep_one) to 1, toast() to BabyRepository.all().size)
        page.root.click(R.id.btn_add)
        started<BabyProfileActivity>(page)
    }

    @Test
    fun recordSearchGroupsByDayFiltersAndEdits() {
        // Five minutes past midnight today, so the feed a minute later and the growth record share
        // today's group, and the diary falls three days back.
        val today = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 5) }.timeInMillis
        // runBlocking returns the diary record from getOrThrow, kept to match its id and timestamp
        // later.
        val walk = runBlocking {
            BabyRepository.add(BabyProfile(nickname = "小米", birthTimeMs = at(2025, 1, 1)))
            RecordRepository.add(BabyRecord(type = RecordType.FEED, timestamp = today + 60_000))
            RecordRepository.add(BabyRecord(type = RecordType.GROWTH, timestamp = today))
            RecordRepository.add(BabyRecord(type = RecordType.DIARY, timestamp = today - 3 * 86_400_000L, title = "公园散步", favorite = true)).getOrThrow()
        }
        // Cleared so the search page loads the records from the server.
        resetMemory()
        val page = openMine().open<RecordSearchActivity>(R.string.mine_find_records)
        val list = page.findViewById<RecyclerView>(R.id.rv_records)
        // Rows with tv_date are day headers and read as date plus count; the other rows read their
        // record title. frame() lays out the list first.
        fun shown(): List<String> {
            frame()
            return (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
                if (row.findViewById<View>(R.id.tv_date) == null) row.text(R.id.tv_record_title) else row.text(R.id.tv_date) + " " + row.text(R.id.tv_count)
            }
        }
        // Two day headers plus three records make five adapter items.
        waitUntil { list.adapter!!.itemCount == 5 }
        val older = DateUtils.groupTitle(walk.timestamp) + " 共 1 条"
        // Newest first: the feed, a minute later than the growth record, comes before it under
        // today, and the diary has its own header.
        assertEquals(listOf("今天 共 2 条", "喂奶", "生长", older, "公园散步"), shown())
        // With no filter active, the filter bar is hidden.
        assertFalse(page.root.shows(R.id.ll_filter_bar))

        page.root.click(R.id.iv_search)
        // The search dialog holds one EditText; 公园 matches only the diary's title.
        latestDialog<AlertDialog>().window!!.decorView.viewsOf<EditText>().single().setText("公园")
        pressDialog()
        assertEquals(listOf(older, "公园散步"), shown())
        // The bar reports one active filter.
        assertEquals(page.getString(R.string.records_filtering, 1), page.root.text(R.id.tv_filter_bar))
        page.root.click(R.id.tv_clear_filter)
        // Clearing the filter brings back all five items and hides the bar.
        assertEquals(5 to false, shown().size to page.root.shows(R.id.ll_filter_bar))

        // The growth scene keeps only the growth record and its day header.
        page.root.textViews(page.getString(R.string.scene_grow)).single().performClick()
        assertEquals(listOf("今天 共 1 条", "生长"), shown())
        page.root.textViews(page.getString(R.string.scene_all)).single().performClick()
        // Back to all scenes, the star-only chip leaves just the favorite diary and shows the bar
        // again.
        page.findViewById<Chip>(R.id.chip_star_only).performClick()
        assertEquals(listOf(older, "公园散步") to true, shown() to page.root.shows(R.id.ll_filter_bar))

        // Child 1 is the diary row below its header; a tap opens the editor with that record's id.
        list.getChildAt(1).performClick()
        assertEquals(walk.id, started<RecordEditActivity>(page).intent.getStringExtra(RecordEditActivity.EXTRA_RECORD_ID))
        // A long press also starts the editor for the same record.
        list.getChildAt(1).performLongClick()
        assertEquals(walk.id, shadowOf(page).nextStartedActivity.getStringExtra(RecordEditActivity.EXTRA_RECORD_ID))
    }

    /**
     * Types into the add box and presses add on any page that has both.
     */
    private fun add(page: Activity, text: String) {
        page.findViewById<EditText>(R.id.et_add).setText(text)
        page.root.click(R.id.btn_add)
    }

    @Test
    fun outingChecklistPresetsAddTickDeleteAndKeep() {
        var page = openMine().open<OutingListActivity>(R.string.mine_outing)
        val items = page.findViewById<LinearLayout>(R.id.ll_items)
        // The list starts with eight preset items.
        assertEquals(8, items.childCount)
        // Of the three adds, only 玩具 raises the count to 9: blank text is dropped, and 尿布 already
        // exists as a preset.
        add(page, "  ")
        add(page, "尿布")
        add(page, "玩具")
        assertEquals(9, items.childCount)
        fun row(title: String) = page.findViewById<View>(R.id.ll_items).textViews(title).single().parent as LinearLayout
        fun box(title: String) = row(title).getChildAt(0) as CheckBox
        // 湿巾 is ticked once; 玩具 is ticked and unticked, so it ends unchecked.
        box("湿巾").performClick()
        box("玩具").apply { performClick(); performClick() }
        // Presets have no delete control; the added item has one.
        assertEquals(2 to 3, row("尿布").childCount to row("玩具").childCount)

        // The repository reloads from storage and the page is reopened, which shows the ticks were
        // persisted.
        reload(OutingRepository)
        page = openMine().open<OutingListActivity>(R.string.mine_outing)
        assertEquals(true to false, box("湿巾").isChecked to box("玩具").isChecked)
        // Deleting the added item brings the list back to the eight presets.
        row("玩具").textViews(page.getString(R.string.common_delete)).single().performClick()
        assertEquals(8, page.findViewById<LinearLayout>(R.id.ll_items).childCount)
    }

    @Test
    fun tagsAddOwnDeleteWithConfirmationAndReachTheEditor() {
        val mine = openMine()
        val page = mine.open<TagManagerActivity>(R.string.mine_tags)
        val items = page.findViewById<View>(R.id.ll_items)
        val none = page.getString(R.string.tag_manager_empty)
        // The preset tag shows once, and the hint for having no own tags is shown.
        assertEquals(1 to 1, items.textViews("第一次").size to items.textViews(none).size)
        add(page, " ")
        add(page, "第一次")
        add(page, "爱笑")
        // The blank and the duplicate 第一次 are dropped; 爱笑 is added, and the empty hint goes away.
        assertEquals(1 to 0, items.textViews("第一次").size to items.textViews(none).size)
        // The Mine row's tag count follows the add and reaches 6.
        waitUntil { mine.requireView().textViews(mine.getString(R.string.mine_tag_count, 6)).size == 1 }

        // The record editor offers it.
        val main = mine.requireActivity()
        main.root.click(R.id.tab_home)
        frame()
        // The home tab's feed action opens the record editor, whose tag chips include the new tag.
        main.supportFragmentManager.findFragmentByTag("tag_home")!!.requireView().click(R.id.btn_action_feed)
        assertEquals(1, started<RecordEditActivity>(main).findViewById<View>(R.id.chip_group_tags).textViews("爱笑").size)

        // Presets take no click; one's own tag asks before it goes.
        assertFalse(items.textViews("第一次").single().hasOnClickListeners())
        // An own tag is deleted after a confirm dialog, and the empty hint comes back.
        items.textViews("爱笑").single().performClick()
        pressDialog()
        assertEquals(0 to 1, items.textViews("爱笑").size to items.textViews(none).size)
        reload(SettingsRepository)
        // After a reload the stored tag count is back to 5.
        assertEquals(5, SettingsRepository.allTags().size)
    }

    @Test
    fun helpShowsBothGroupsAndAnswersOpenAndClose() {
        val page = openMine().open<HelpActivity>(R.string.mine_help)
        // Rows with dividers between them: 3 and 4 questions.
        assertEquals(5 to 7, page.findViewById<LinearLayout>(R.id.ll_group_start).childCount to page.findViewById<LinearLayout>(R.id.ll_group_faq).childCount)
        // The question TextView's grandparent is the row that toggles its answer.
        val row = page.root.textViews(page.getString(R.string.help_q_multi_baby)).single().parent.parent as View
        assertFalse(row.shows(R.id.tv_answer))
        // Each click toggles whether the answer is shown.
        row.performClick()
        assertEquals(true to page.getString(R.string.help_a_multi_baby), row.shows(R.id.tv_answer) to row.text(R.id.tv_answer))
        row.performClick()
        assertFalse(row.shows(R.id.tv_answer))
    }

    @Test
    fun webPageShowsTitleProgressGoesBackAndBlankAddressCloses() {
        val page = openMine().open<WebViewActivity>(R.string.mine_privacy_setting)
        assertEquals(page.getString(R.string.privacy_policy_title), page.root.text(R.id.tv_title))
        val web = page.findViewById<WebView>(R.id.web_view)
        // The privacy row opens the page on a fixed policy address.
        assertEquals("https://app.example/agreement/privacy", shadowOf(web).lastLoadedUrl)
        val bar = page.findViewById<ProgressBar>(R.id.progress_bar)
        // Progress below 100 shows the bar with that value; 100 hides it.
        shadowOf(web).webChromeClient.onProgressChanged(web, 40)
        assertEquals(40 to true, bar.progress to bar.isShown)
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        assertFalse(bar.isShown)

        // A link followed inside the page: two entries in the history.
        shadowOf(web).pushEntryToHistory("https://app.example/agreement/privacy")
        // Two history entries give the WebView a page to go back to.
        shadowOf(web).pushEntryToHistory("https://app.example/agreement/privacy/2")
        // Back is sent as a key-down and key-up pair, as a real key press would be.
        fun back() = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { page.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
        back()
        // The first back moves back in the WebView and keeps the page open. With no history left,
        // the second back finishes the page.
        assertEquals(1 to false, shadowOf(web).goBackInvocations to page.isFinishing)
        back()
        assertTrue(page.isFinishing)

        val blank = Intent(page, WebViewActivity::class.java).putExtra("extra_url", " ")
        // A blank extra_url makes the page finish during setup.
        assertTrue(Robolectric.buildActivity(WebViewActivity::class.java, blank).setup().get().isFinishing)
    }

    @Test
    fun generalSettingsShowRowsAndTheNextStartOpensTheDefaultTab() {
        val page = openMine().open<GeneralSettingsActivity>(R.string.mine_general_setting)
        for (title in listOf(R.string.general_theme, R.string.general_language, R.string.general_version)) {
            // Theme, language and version rows are display-only and have no click listener.
            assertFalse(page.root.rowTitled(page.getString(title)).hasOnClickListeners())
        }
        fun current(tab: Int) = page.root.textViews(page.getString(R.string.general_default_tab_desc, page.getString(tab))).size
        assertEquals(1, current(R.string.tab_home))
        page.root.rowTitled(page.getString(R.string.general_default_tab)).performClick()
        val dialog = latestDialog<AlertDialog>()
        // Item 3 of the tab list is the album tab; picking it closes the dialog and updates the
        // row.
        dialog.listView.performItemClick(null, 3, 3L)
        assertEquals(false to 1, dialog.isShowing to current(R.string.tab_album))

        reload(SettingsRepository)
        val next = startApp().supportFragmentManager
        // On the next start the album tab is visible and the home fragment was never added.
        assertEquals(true to null, next.findFragmentByTag("tag_album")!!.isVisible to next.findFragmentByTag("tag_home"))
    }

    /**
     * directionIndex 0 adds to the piggy balance and 1 subtracts, as the 20 − 7.5 = 12.50 check
     * below shows.
     */
    private fun piggy(amount: Float, direction: Int) =
        SpecialRecord(type = SpecialType.PIGGY, metrics = mapOf("amount" to amount, "directionIndex" to direction.toFloat()))

    @Test
    fun totalsBabiesAndLedgersShowAndOpen() {
        val birth = at(2024, 1, 1)
        runBlocking {
            BabyRepository.add(BabyProfile(nickname = "大宝", birthTimeMs = birth))
            BabyRepository.add(BabyProfile(nickname = "二宝", birthTimeMs = at(2025, 5, 1)))
            // Two records, on 2026-01-02 and 2026-01-03.
            repeat(2) { RecordRepository.add(BabyRecord(timestamp = at(2026, 1, 2 + it))) }
            val photo = File.createTempFile("photo", ".jpg").apply { writeBytes(byteArrayOf(1)) }
            AlbumRepository.putPhoto(RuntimeEnvironment.getApplication().contentResolver, Uri.fromFile(photo))
            SpecialRepository.add(piggy(20f, 0))
            SpecialRepository.add(piggy(7.5f, 1))
            SpecialRepository.add(SpecialRecord(type = SpecialType.PREPAID, metrics = mapOf("total" to 100f, "used" to 30f)))
        }
        resetMemory() // the tab fetches it all from the server
        val mine = openMine()
        val view = mine.requireView()
        // The record total arriving shows the fetch has landed.
        waitUntil { view.text(R.id.tv_record_total) == "2" }
        assertEquals(DateUtils.daysSinceBirth(birth, System.currentTimeMillis()).toString() to "1", view.text(R.id.tv_days_with_baby) to view.text(R.id.tv_photo_total))
        // Piggy: 20 − 7.5 = 12.50. Prepaid: 100 − 30 = 70.00 remaining.
        assertEquals("¥12.50" to "¥70.00", view.text(R.id.tv_piggy_balance) to view.text(R.id.tv_prepaid_remain))
        // A ledger change that lands while the tab shows is followed.
        awaitSyncs()
        // Syncs are drained first, so this entry arrives as a separate change while the tab is
        // showing.
        runBlocking { SpecialRepository.add(piggy(5f, 0)) }
        // 12.50 + 5 = 17.50 once the tab picks up the change.
        waitUntil { view.text(R.id.tv_piggy_balance) == "¥17.50" }

        val babies = view.findViewById<RecyclerView>(R.id.rv_babies)
        // frame() lays out the list before the holder is looked up; a card off screen would give
        // null here.
        fun card(i: Int): View = frame().let { babies.findViewHolderForAdapterPosition(i)!!.itemView }
        // Two baby cards plus the trailing "+" card.
        assertEquals(3, babies.adapter!!.itemCount)
        card(1).performClick()
        waitUntil { BabyRepository.current()?.nickname == "二宝" }
        // A long press opens the profile of that card's baby.
        card(0).performLongClick()
        val first = BabyRepository.all().first { it.nickname == "大宝" }
        assertEquals(first.id, shadowOf(mine.requireActivity()).nextStartedActivity.getStringExtra(BabyProfileActivity.EXTRA_BABY_ID))
        // "+" with two babies: the switch dialog.
        card(2).performClick()
        // Item 0 of the switch dialog is 大宝, which becomes current.
        latestDialog<AlertDialog>().listView.performItemClick(null, 0, 0L)
        waitUntil { BabyRepository.current()?.nickname == "大宝" }
        assertEquals(mine.getString(R.string.multi_baby_switched, "大宝"), toast())

        // Each ledger card opens SpecialListActivity with its type name as an extra.
        for ((card, type) in listOf(R.id.card_piggy to "PIGGY", R.id.card_prepaid to "PREPAID")) {
            view.click(card)
            assertEquals(type, started<SpecialListActivity>(mine.requireActivity()).intent.getStringExtra(SpecialListActivity.EXTRA_TYPE))
        }
    }

    @Test
    fun guestLogsInFromTheCardAndLogsOutWithConfirmation() {
        // Clears the login made in setUp, so the tab opens as a guest.
        UserPrefs.clear()
        val mine = openMine()
        val view = mine.requireView()
        assertEquals(mine.getString(R.string.mine_not_logged_in) to mine.getString(R.string.mine_login_now), view.text(R.id.tv_user_info) to view.text(R.id.tv_login_hint))
        assertFalse(view.shows(R.id.ll_logout))

        view.click(R.id.ll_user_info)
        val main = mine.requireActivity()
        val request = shadowOf(main).nextStartedActivityForResult.intent
        // The login page is built from the exact intent Mine started, so its result can be routed
        // back to that request.
        val login = Robolectric.buildActivity(LoginActivity::class.java, request).setup().get()
        val phone = "13900000003"
        login.findViewById<FieldInputView>(R.id.field_phone).editText.setText(phone)
        login.root.click(R.id.btn_send_code)
        waitUntil { server.smsCodeFor(phone) != null }
        login.findViewById<FieldInputView>(R.id.field_code).editText.setText(server.smsCodeFor(phone))
        login.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        login.root.click(R.id.btn_login)
        waitUntil { login.isFinishing }
        shadowOf(main).receiveResult(request, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        // The hint masks the middle four digits: 13900000003 shows as 139****0003.
        assertEquals("139****0003" to true, view.text(R.id.tv_login_hint) to view.shows(R.id.ll_logout))

        awaitSyncs()
        runBlocking { BabyRepository.add(BabyProfile(nickname = "小米", birthTimeMs = at(2025, 1, 1))) }
        // Waits until the baby's day count shows, so the logout below has something to clear.
        waitUntil { view.text(R.id.tv_days_with_baby) != "0" }
        view.click(R.id.ll_logout)
        // Cancelling the confirm dialog keeps the login.
        pressDialog(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(UserPrefs.isLoggedIn())
        view.click(R.id.ll_logout)
        pressDialog()
        assertFalse(UserPrefs.isLoggedIn())
        assertEquals(mine.getString(R.string.mine_logout_done), toast())
        assertEquals(mine.getString(R.string.mine_not_logged_in) to false, view.text(R.id.tv_user_info) to view.shows(R.id.ll_logout))
        // Logging out empties the babies and resets the day count to 0.
        assertEquals(emptyList<BabyProfile>() to "0", BabyRepository.all() to view.text(R.id.tv_days_with_baby))
    }

    @Test
    fun everyRowOpensItsPageDialogOrAction() {
        runBlocking { BabyRepository.add(BabyProfile(nickname = "小米", birthTimeMs = at(2025, 1, 1))) }
        var mine = openMine()
        val main = mine.requireActivity()
        fun tap(title: Int) = mine.requireView().rowTitled(mine.getString(title)).performClick()
        fun next() = shadowOf(main).nextStartedActivity
        fun message() = latestDialog<AlertDialog>().findViewById<TextView>(android.R.id.message)!!.text.toString()

        // The profile row passes the current baby's id to the page.
        assertEquals(BabyRepository.currentId(), mine.open<BabyProfileActivity>(R.string.mine_baby_profile).intent.getStringExtra(BabyProfileActivity.EXTRA_BABY_ID))
        mine.open<MultiBabyActivity>(R.string.mine_multi_baby) // one baby: no switch dialog
        mine.open<RecordSearchActivity>(R.string.mine_find_records)
        mine.open<OutingListActivity>(R.string.mine_outing)
        mine.open<MilestoneLibraryActivity>(R.string.mine_milestone_lib)
        mine.open<HelpActivity>(R.string.mine_help)
        mine.open<GeneralSettingsActivity>(R.string.mine_general_setting)
        // The tags row counts 5 tags.
        assertEquals(1, mine.requireView().textViews(mine.getString(R.string.mine_tag_count, 5)).size)
        mine.open<TagManagerActivity>(R.string.mine_tags)
        tap(R.string.mine_user_agreement)
        // The agreement row starts a page whose title extra is the agreement title.
        assertEquals(mine.getString(R.string.user_agreement_title), next().getStringExtra("extra_title"))
        for (row in listOf(R.string.mine_contact, R.string.mine_feedback)) {
            tap(row)
            val mail = next()
            // Contact and feedback each start a SENDTO mail intent with the row's title as
            // subject.
            assertEquals(listOf(Intent.ACTION_SENDTO, "mailto:support@mail.example", mine.getString(row)), listOf(mail.action, mail.dataString, mail.getStringExtra(Intent.EXTRA_SUBJECT)))
        }
        tap(R.string.mine_changelog)
        assertEquals(mine.getString(R.string.mine_changelog_message), message())
        tap(R.string.mine_about)
        // The about message is formatted with the version and the contact address.
        assertEquals(mine.getString(R.string.mine_about_message_no_icp, "1.0.0", "support@mail.example"), message())
        tap(R.string.mine_clear_cache)
        // Clearing the cache is confirmed by a toast.
        assertEquals(mine.getString(R.string.mine_cache_cleared), toast())

        // The weekly-report switch is kept for the next start.
        fun weekly() = mine.requireView().rowTitled(mine.getString(R.string.mine_notify_weekly)).viewsOf<CompoundButton>().single()
        assertFalse(weekly().isChecked)
        weekly().performClick()
        // Settings are reloaded and Mine is reopened to show the switch was persisted.
        reload(SettingsRepository)
        mine = openMine()
        assertTrue(weekly().isChecked)
    }
}
