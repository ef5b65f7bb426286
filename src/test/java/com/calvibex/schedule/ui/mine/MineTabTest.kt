package com.calvibex.schedule.ui.mine

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.calvibex.schedule.R
import com.calvibex.schedule.at
import com.calvibex.schedule.data.model.BabyProfile
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.model.SpecialRecord
import com.calvibex.schedule.data.model.SpecialType
import com.calvibex.schedule.data.repository.AlbumRepository
import com.calvibex.schedule.data.repository.BabyRepository
import com.calvibex.schedule.data.repository.RecordRepository
import com.calvibex.schedule.data.repository.SpecialRepository
import com.calvibex.schedule.data.repository.SettingsRepository
import com.calvibex.schedule.loginOnStub
import com.calvibex.schedule.reload
import com.calvibex.schedule.resetMemory
import com.calvibex.schedule.ui.baby.BabyProfileActivity
import com.calvibex.schedule.ui.baby.MultiBabyActivity
import com.calvibex.schedule.ui.help.HelpActivity
import com.calvibex.schedule.ui.login.LoginActivity
import com.calvibex.schedule.ui.milestone.MilestoneLibraryActivity
import com.calvibex.schedule.ui.record.RecordSearchActivity
import com.calvibex.schedule.ui.settings.GeneralSettingsActivity
import com.calvibex.schedule.ui.special.SpecialListActivity
import com.calvibex.schedule.ui.widget.FieldInputView
import com.calvibex.schedule.util.DateUtils
import com.calvibex.schedule.util.UserPrefs
import com.calvibex.schedule.waitUntil
import com.calvibex.stubserver.BackendStubServer
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class MineTabTest {

    private lateinit var server: BackendStubServer

    @Before
    fun setUp() {
        resetMemory()
        server = loginOnStub()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun totalsBabiesAndLedgersShowAndOpen() {
        val birth = at(2024, 1, 1)
        runBlocking {
            BabyRepository.add(BabyProfile(nickname = "大宝", birthTimeMs = birth))
            BabyRepository.add(BabyProfile(nickname = "二宝", birthTimeMs = at(2025, 5, 1)))
            RecordRepository.add(BabyRecord(type = RecordType.FEED, timestamp = at(2026, 1, 2)))
            RecordRepository.add(BabyRecord(type = RecordType.DIARY, timestamp = at(2026, 1, 3)))
            val photo = File.createTempFile("photo", ".jpg").apply { writeBytes(byteArrayOf(1)) }
            AlbumRepository.putPhoto(RuntimeEnvironment.getApplication().contentResolver, Uri.fromFile(photo))
            SpecialRepository.add(SpecialRecord(type = SpecialType.PIGGY, metrics = mapOf("amount" to 20f, "directionIndex" to 0f)))
            SpecialRepository.add(SpecialRecord(type = SpecialType.PIGGY, metrics = mapOf("amount" to 7.5f, "directionIndex" to 1f)))
            SpecialRepository.add(SpecialRecord(type = SpecialType.PREPAID, metrics = mapOf("total" to 100f, "used" to 30f)))
        }
        resetMemory() // the tab fetches it all from the server
        val mine = openMine()
        val view = mine.requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        waitUntil { text(R.id.tv_record_total) == "2" }
        assertEquals(DateUtils.daysSinceBirth(birth, System.currentTimeMillis()).toString(), text(R.id.tv_days_with_baby))
        assertEquals("1", text(R.id.tv_photo_total))
        assertEquals("¥12.50" to "¥70.00", text(R.id.tv_piggy_balance) to text(R.id.tv_prepaid_remain))
        // A ledger change that lands while the tab shows is followed.
        runBlocking { SpecialRepository.add(SpecialRecord(type = SpecialType.PIGGY, metrics = mapOf("amount" to 5f, "directionIndex" to 0f))) }
        waitUntil { text(R.id.tv_piggy_balance) == "¥17.50" }

        val babies = view.findViewById<RecyclerView>(R.id.rv_babies)
        fun card(i: Int): View {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // a frame lays the cards out
            return babies.findViewHolderForAdapterPosition(i)!!.itemView
        }
        assertEquals(3, babies.adapter!!.itemCount)
        card(1).performClick()
        waitUntil { BabyRepository.current()?.nickname == "二宝" }
        card(0).performLongClick()
        val profile = shadowOf(mine.requireActivity()).nextStartedActivity
        assertEquals(BabyRepository.all().first { it.nickname == "大宝" }.id, profile.getStringExtra(BabyProfileActivity.EXTRA_BABY_ID))

        // "+" with two babies: the switch dialog, which also leads to the management page.
        card(2).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0L)
        waitUntil { BabyRepository.current()?.nickname == "大宝" }
        assertEquals(mine.getString(R.string.multi_baby_switched, "大宝"), ShadowToast.getTextOfLatestToast())

        view.findViewById<View>(R.id.card_prepaid).performClick()
        assertEquals("PREPAID", shadowOf(mine.requireActivity()).nextStartedActivity.getStringExtra(SpecialListActivity.EXTRA_TYPE))
        view.findViewById<View>(R.id.card_piggy).performClick()
        assertEquals("PIGGY", started<SpecialListActivity>(mine.requireActivity()).intent.getStringExtra(SpecialListActivity.EXTRA_TYPE))
    }

    @Test
    fun guestLogsInFromTheCardAndLogsOutWithConfirmation() {
        UserPrefs.clear()
        val mine = openMine()
        val view = mine.requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        assertEquals(mine.getString(R.string.mine_not_logged_in) to mine.getString(R.string.mine_login_now), text(R.id.tv_user_info) to text(R.id.tv_login_hint))
        assertEquals(View.GONE, view.findViewById<View>(R.id.ll_logout).visibility)

        view.findViewById<View>(R.id.ll_user_info).performClick()
        val main = mine.requireActivity()
        val request = shadowOf(main).nextStartedActivityForResult.intent
        val login = Robolectric.buildActivity(LoginActivity::class.java, request).setup().get()
        login.findViewById<FieldInputView>(R.id.field_phone).editText.setText("13900000003")
        login.findViewById<View>(R.id.btn_send_code).performClick()
        waitUntil { server.smsCodeFor("13900000003") != null }
        login.findViewById<FieldInputView>(R.id.field_code).editText.setText(server.smsCodeFor("13900000003"))
        login.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        login.findViewById<View>(R.id.btn_login).performClick()
        waitUntil { login.isFinishing }
        shadowOf(main).receiveResult(request, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        assertEquals("139****0003", text(R.id.tv_login_hint))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ll_logout).visibility)

        runBlocking { BabyRepository.add(BabyProfile(nickname = "小米", birthTimeMs = at(2025, 1, 1))) }
        waitUntil { text(R.id.tv_days_with_baby) != "0" }
        view.findViewById<View>(R.id.ll_logout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertTrue(UserPrefs.isLoggedIn())
        view.findViewById<View>(R.id.ll_logout).performClick()
        confirmLatestDialog()
        assertFalse(UserPrefs.isLoggedIn())
        assertEquals(mine.getString(R.string.mine_logout_done), ShadowToast.getTextOfLatestToast())
        assertEquals(mine.getString(R.string.mine_not_logged_in), text(R.id.tv_user_info))
        assertEquals(View.GONE, view.findViewById<View>(R.id.ll_logout).visibility)
        assertTrue(BabyRepository.all().isEmpty())
        assertEquals("0", text(R.id.tv_days_with_baby))
    }

    @Test
    fun everyRowOpensItsPageDialogOrAction() {
        runBlocking { BabyRepository.add(BabyProfile(nickname = "小米", birthTimeMs = at(2025, 1, 1))) }
        reload(SettingsRepository)
        var mine = openMine()
        val main = mine.requireActivity()
        fun tap(title: Int) = mine.requireView().rowTitled(mine.getString(title)).performClick()
        fun next() = shadowOf(main).nextStartedActivity
        fun dialogText() = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

        assertEquals(BabyRepository.currentId(), mine.open<BabyProfileActivity>(R.string.mine_baby_profile).intent.getStringExtra(BabyProfileActivity.EXTRA_BABY_ID))
        mine.open<MultiBabyActivity>(R.string.mine_multi_baby) // one baby: no switch dialog
        mine.open<RecordSearchActivity>(R.string.mine_find_records)
        mine.open<OutingListActivity>(R.string.mine_outing)
        mine.open<MilestoneLibraryActivity>(R.string.mine_milestone_lib)
        mine.open<HelpActivity>(R.string.mine_help)
        mine.open<GeneralSettingsActivity>(R.string.mine_general_setting)
        assertEquals(1, mine.requireView().textViews(mine.getString(R.string.mine_tag_count, 5)).size)
        mine.open<TagManagerActivity>(R.string.mine_tags)
        for ((row, title) in listOf(R.string.mine_privacy_setting to R.string.privacy_policy_title, R.string.mine_user_agreement to R.string.user_agreement_title)) {
            tap(row)
            assertEquals(mine.getString(title), next().getStringExtra("extra_title"))
        }
        for (row in listOf(R.string.mine_contact, R.string.mine_feedback)) {
            tap(row)
            val mail = next()
            assertEquals(Intent.ACTION_SENDTO to "mailto:support@mail.example", mail.action to mail.dataString)
            assertEquals(mine.getString(row), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        }
        tap(R.string.mine_changelog)
        assertEquals(mine.getString(R.string.mine_changelog_message), dialogText())
        tap(R.string.mine_about)
        assertEquals(mine.getString(R.string.mine_about_message_no_icp, "1.0.0", "support@mail.example"), dialogText())
        tap(R.string.mine_clear_cache)
        assertEquals(mine.getString(R.string.mine_cache_cleared), ShadowToast.getTextOfLatestToast())

        // The weekly-report switch is kept for the next start.
        fun weekly() = mine.requireView().rowTitled(mine.getString(R.string.mine_notify_weekly)).viewsOf<CompoundButton>().single()
        assertFalse(weekly().isChecked)
        weekly().performClick()
        reload(SettingsRepository)
        mine = openMine()
        assertTrue(weekly().isChecked)
    }
}
