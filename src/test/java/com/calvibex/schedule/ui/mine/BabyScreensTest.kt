package com.calvibex.schedule.ui.mine

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.calvibex.schedule.R
import com.calvibex.schedule.at
import com.calvibex.schedule.data.model.BabyProfile
import com.calvibex.schedule.data.repository.BabyRepository
import com.calvibex.schedule.data.repository.SyncCoordinator
import com.calvibex.schedule.loginOnStub
import com.calvibex.schedule.resetMemory
import com.calvibex.schedule.waitUntil
import com.calvibex.schedule.ui.baby.BabyProfileActivity
import com.calvibex.schedule.ui.baby.MultiBabyActivity
import com.calvibex.schedule.ui.widget.FieldInputView
import com.calvibex.schedule.ui.widget.SegmentedControlView
import com.calvibex.stubserver.BackendStubServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BabyScreensTest {

    private lateinit var server: BackendStubServer

    @Before
    fun setUp() {
        resetMemory()
        server = loginOnStub()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun profileAddsBabyWithAvatarAndEditsIt() {
        // No baby yet: the profile row adds one.
        val page = openMine().open<BabyProfileActivity>(R.string.mine_baby_profile)
        assertEquals(page.getString(R.string.baby_profile_add_title), page.findViewById<TextView>(R.id.tv_title).text)
        page.findViewById<TextView>(R.id.btn_save).performClick()
        assertEquals(page.getString(R.string.baby_profile_error_nickname), ShadowToast.getTextOfLatestToast())

        page.findViewById<android.view.View>(R.id.iv_avatar).performClick()
        val picked = File.createTempFile("avatar", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        page.findViewById<FieldInputView>(R.id.field_nickname).editText.setText("小米")
        page.findViewById<SegmentedControlView>(R.id.segment_gender).getChildAt(2).performClick()
        page.findViewById<FieldInputView>(R.id.field_birth).editText.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(2024, 0, 15)
            getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2024-01-15", page.findViewById<FieldInputView>(R.id.field_birth).fieldValue)
        assertTrue(page.findViewById<TextView>(R.id.tv_birth_info).text.contains("属龙 · 距生日还有"))
        page.findViewById<FieldInputView>(R.id.field_height).editText.setText("50.5")
        page.findViewById<FieldInputView>(R.id.field_weight).editText.setText("3.2")
        val avatarPath = BabyProfileActivity::class.java.getDeclaredField("avatarPath").apply { isAccessible = true }
        waitUntil { (avatarPath.get(page) as String).startsWith(server.baseUrl) }
        page.findViewById<TextView>(R.id.btn_save).performClick()
        waitUntil { page.isFinishing }

        // What the server keeps, fetched afresh.
        resetMemory()
        runBlocking { SyncCoordinator.refresh(SyncCoordinator.SyncScope.BABY) }
        val baby = BabyRepository.current()!!
        assertEquals(listOf("小米", 2, 50.5f, 3.2f), listOf(baby.nickname, baby.gender, baby.birthHeight, baby.birthWeight))
        assertTrue(baby.avatarPath.startsWith(server.baseUrl + "files/"))

        val edit = openMine().open<BabyProfileActivity>(R.string.mine_baby_profile)
        assertEquals(edit.getString(R.string.baby_profile_title), edit.findViewById<TextView>(R.id.tv_title).text)
        val nickname = edit.findViewById<FieldInputView>(R.id.field_nickname)
        assertEquals("小米" to "50.5", nickname.fieldValue to edit.findViewById<FieldInputView>(R.id.field_height).fieldValue)
        nickname.editText.setText("米粒")
        edit.findViewById<TextView>(R.id.btn_save).performClick()
        waitUntil { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        resetMemory()
        runBlocking { SyncCoordinator.refresh(SyncCoordinator.SyncScope.BABY) }
        assertEquals("米粒" to baby.avatarPath, BabyRepository.current()!!.let { it.nickname to it.avatarPath })
    }

    @Test
    fun severalBabiesSwitchDeleteKeepOneAndAdd() {
        runBlocking {
            BabyRepository.add(BabyProfile(nickname = "大宝", birthTimeMs = at(2022, 3, 1)))
            BabyRepository.add(BabyProfile(nickname = "二宝", birthTimeMs = at(2024, 6, 1)))
        }
        val mine = openMine()
        mine.requireView().rowTitled(mine.getString(R.string.mine_multi_baby)).performClick()
        // More than one baby: the switch dialog first, its manage button opens the page.
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val page = started<MultiBabyActivity>(mine.requireActivity())
        val list = page.findViewById<LinearLayout>(R.id.ll_baby_list)
        fun row(name: String) = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tv_nickname)?.text == name }
        fun marked(name: String) = row(name)!!.findViewById<View>(R.id.tv_current).visibility == View.VISIBLE
        assertTrue(marked("大宝") && !marked("二宝"))

        row("二宝")!!.performClick()
        waitUntil { BabyRepository.current()?.nickname == "二宝" }
        assertTrue(marked("二宝") && !marked("大宝"))
        assertEquals(page.getString(R.string.multi_baby_switched, "二宝"), ShadowToast.getTextOfLatestToast())

        row("大宝")!!.findViewById<View>(R.id.btn_delete).performClick()
        confirmLatestDialog()
        waitUntil { row("大宝") == null }
        assertEquals(listOf("二宝"), BabyRepository.all().map { it.nickname })
        row("二宝")!!.findViewById<View>(R.id.btn_delete).performClick()
        assertEquals(page.getString(R.string.multi_baby_keep_one), ShadowToast.getTextOfLatestToast())
        assertEquals(1, BabyRepository.all().size)

        page.findViewById<View>(R.id.btn_add).performClick()
        assertEquals(BabyProfileActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
    }
}
