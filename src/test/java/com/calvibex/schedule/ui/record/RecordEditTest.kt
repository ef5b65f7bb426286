package com.calvibex.schedule.ui.record

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.Mood
import com.calvibex.schedule.data.model.RecordCategory
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.repository.RecordRepository
import com.calvibex.schedule.data.repository.SyncCoordinator
import com.calvibex.schedule.loginOnStub
import com.calvibex.schedule.resetMemory
import com.calvibex.schedule.ui.login.LoginActivity
import com.calvibex.schedule.ui.widget.FieldInputView
import com.calvibex.schedule.util.DateUtils
import com.calvibex.schedule.util.UserPrefs
import com.calvibex.schedule.waitUntil
import com.calvibex.stubserver.BackendStubServer
import coil.drawable.CrossfadeDrawable
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import java.util.Calendar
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
import org.robolectric.shadows.ShadowListPopupWindow
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RecordEditTest {

    private lateinit var server: BackendStubServer
    private val now = System.currentTimeMillis()

    @Before
    fun setUp() {
        resetMemory()
        server = loginOnStub()
        addBaby("大宝", now - 40 * DAY_MS)
    }

    @After
    fun tearDown() = server.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun RecordEditActivity.typeFields(): List<FieldInputView> =
        findViewById<LinearLayout>(R.id.ll_type_fields).let { box -> (0 until box.childCount).map { box.getChildAt(it) as FieldInputView } }

    private fun RecordEditActivity.chips(): List<Chip> =
        findViewById<ChipGroup>(R.id.chip_group_tags).let { g -> (0 until g.childCount).map { g.getChildAt(it) as Chip } }

    private fun RecordEditActivity.chip(tag: String) = chips().first { it.text == tag }

    /** Picks the image the test made. */
    private fun RecordEditActivity.pick() {
        findViewById<View>(R.id.btn_add_media).performClick()
        val pick = shadowOf(this).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.action)
        shadowOf(this).receiveResult(pick, Activity.RESULT_OK, Intent().setData(imageFile()))
    }

    /** Picks an image and waits for its upload to show. */
    private fun RecordEditActivity.pickMedia(expected: Int) {
        pick()
        waitUntil { findViewById<RecyclerView>(R.id.rv_media).adapter!!.itemCount == expected }
    }

    private fun RecordEditActivity.save() {
        findViewById<View>(R.id.btn_save).performClick()
        waitUntil { isFinishing }
        assertEquals(getString(R.string.record_saved), ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
    }

    private fun edit(record: BabyRecord): RecordEditActivity = Robolectric.buildActivity(
        RecordEditActivity::class.java, RecordEditActivity.createIntent(RuntimeEnvironment.getApplication(), record.type, record.id)
    ).setup().get()

    @Test
    fun addAFeedWithItsFieldsTextsMoodTagsTimeAndMedia() {
        val home = openTab(R.id.tab_home)
        home.click(R.id.btn_action_feed)
        val editor = editorStartedBy(home.requireActivity())
        assertEquals("新增喂奶", editor.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(View.GONE, editor.findViewById<View>(R.id.iv_delete).visibility)

        val (amount, method, duration) = editor.typeFields()
        amount.editText.setText("150")
        method.editText.performClick()
        ShadowListPopupWindow.getLatestListPopupWindow().listView!!.performItemClick(null, 1, 1L)
        duration.editText.setText("15")
        editor.findViewById<FieldInputView>(R.id.field_title).editText.setText("早上第一顿")
        editor.findViewById<FieldInputView>(R.id.field_content).editText.setText("吃得很香")
        editor.findViewById<FieldInputView>(R.id.field_location).editText.setText("家里")
        editor.findViewById<LinearLayout>(R.id.mood_selector).getChildAt(0).performClick()
        editor.chip("第一次").performClick()
        editor.chip("出门").performClick()
        editor.chip("出门").performClick()

        // The time: a date, then a time of day.
        editor.findViewById<FieldInputView>(R.id.field_time).editText.performClick()
        val day = Calendar.getInstance().apply { timeInMillis = now - DAY_MS }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(8, 30)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
        val time = "${DateUtils.dateText(day.timeInMillis)} 08:30"
        assertEquals(time, editor.findViewById<FieldInputView>(R.id.field_time).fieldValue)

        // Two pictures uploaded to the stand-in, the first removed again.
        editor.pickMedia(1)
        editor.pickMedia(2)
        val media = editor.findViewById<RecyclerView>(R.id.rv_media)
        // The thumbnail: the uploaded picture, loaded back from the stand-in.
        waitUntil { (media.getChildAt(1)?.findViewById<ImageView>(R.id.iv_media)?.drawable as? CrossfadeDrawable)?.end is BitmapDrawable }
        media.getChildAt(0).findViewById<View>(R.id.btn_remove_media).performClick()
        assertEquals(1, media.adapter!!.itemCount)

        editor.save()
        val saved = RecordRepository.all().single()
        assertEquals(RecordType.FEED to RecordCategory.DIET, saved.type to saved.category)
        assertEquals(mapOf("amount" to 150f, "methodIndex" to 1f, "duration" to 15f), saved.metrics)
        assertEquals(listOf("早上第一顿", "吃得很香", "家里"), listOf(saved.title, saved.content, saved.location))
        assertEquals(Mood.HAPPY to listOf("第一次"), saved.mood to saved.tags)
        assertEquals(time, DateUtils.dateTimeText(saved.timestamp))
        assertTrue(saved.mediaPaths.single().startsWith(server.baseUrl))
    }

    @Test
    fun eachTypeSavesItsOwnNumbersAndOptionsAndAnEditKeepsThem() {
        val keys = mapOf(
            RecordType.FEED to listOf("amount", "methodIndex", "duration"),
            RecordType.SLEEP to listOf("startTime", "endTime", "typeIndex"),
            RecordType.DIAPER to listOf("kindIndex", "stateIndex"),
            RecordType.TEMP to listOf("value", "partIndex"),
            RecordType.GROWTH to listOf("height", "weight", "head"),
            RecordType.STOOL to listOf("stateIndex", "colorIndex"),
            RecordType.MEDICINE to listOf("doseIndex"),
            RecordType.DIARY to emptyList()
        )
        for ((type, fields) in keys) {
            val intent = RecordEditActivity.createIntent(RuntimeEnvironment.getApplication(), type)
            val editor = Robolectric.buildActivity(RecordEditActivity::class.java, intent).setup().get()
            // Numbers get 2; each option its second choice.
            val expected = editor.typeFields().zip(fields).associate { (field, key) ->
                if (field.editText.isFocusable) {
                    field.editText.setText("2")
                    key to 2f
                } else {
                    field.editText.performClick()
                    ShadowListPopupWindow.getLatestListPopupWindow().listView!!.performItemClick(null, 1, 1L)
                    key to 1f
                }
            }
            assertEquals(fields.size, expected.size)
            editor.save()
            val added = RecordRepository.byType(type).single()
            assertEquals(type.category to expected, added.category to added.metrics)

            val again = edit(added)
            assertEquals("编辑${again.getString(type.labelRes)}", again.findViewById<TextView>(R.id.tv_title).text)
            again.findViewById<FieldInputView>(R.id.field_title).editText.setText("改过")
            again.save()
            val edited = RecordRepository.byType(type).single()
            assertEquals(Triple(added.id, "改过", expected), Triple(edited.id, edited.title, edited.metrics))
        }
    }

    @Test
    fun anEditedRecordShowsItsTagsUncheckingRemovesOneAndDeleteAsksFirst() {
        val record = addRecord(BabyRecord(type = RecordType.TEMP, timestamp = now - 60_000, tags = listOf("第一次", "出门"), mood = Mood.CRY))
        resetMemory()
        val rest = openTab(R.id.tab_record)
        val rv = rest.requireView().findViewById<RecyclerView>(R.id.rv_rest)
        waitUntil { rv.childCount == 1 }
        rv.getChildAt(0).performClick()
        val editor = editorStartedBy(rest.requireActivity())
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.iv_delete).visibility)
        assertEquals(listOf("第一次", "出门"), editor.chips().filter { it.isChecked }.map { it.text.toString() })
        assertTrue(editor.findViewById<LinearLayout>(R.id.mood_selector).getChildAt(Mood.ORDER.indexOf(Mood.CRY)).isSelected)
        editor.chip("出门").performClick()
        assertFalse(editor.chip("出门").isChecked)
        editor.save()
        assertEquals(listOf("第一次"), RecordRepository.findById(record.id)!!.tags)

        val again = edit(record)
        again.findViewById<View>(R.id.iv_delete).performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(again.isFinishing)
        again.findViewById<View>(R.id.iv_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { again.isFinishing }
        assertEquals(again.getString(R.string.record_deleted), ShadowToast.getTextOfLatestToast())
        resetMemory()
        runBlocking { SyncCoordinator.refresh(SyncCoordinator.SyncScope.RECORD) }
        assertEquals(emptyList<BabyRecord>(), RecordRepository.all())
    }

    @Test
    fun aRefusedSessionLogsInThenTheUploadOrSaveRunsAndMediaStopAtNine() {
        val record = addRecord(BabyRecord(type = RecordType.DIARY, mediaPaths = List(8) { "${server.baseUrl}files/none$it.png" }))
        val editor = edit(record)
        fun expireAndLogInAgain(action: () -> Unit) {
            UserPrefs.saveSession("expired", UserPrefs.userId, UserPrefs.userPhone)
            action()
            waitUntil { shadowOf(editor).peekNextStartedActivityForResult()?.intent?.component?.className == LoginActivity::class.java.name }
            assertEquals(editor.getString(R.string.auth_expired_toast), ShadowToast.getTextOfLatestToast())
            loginOnStub(server = server)
            shadowOf(editor).receiveResult(shadowOf(editor).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        }

        expireAndLogInAgain { editor.pick() }
        waitUntil { editor.findViewById<RecyclerView>(R.id.rv_media).adapter!!.itemCount == 9 }
        editor.pick()
        assertEquals(editor.getString(R.string.record_media_limit), ShadowToast.getTextOfLatestToast())

        expireAndLogInAgain { editor.findViewById<View>(R.id.btn_save).performClick() }
        waitUntil { editor.isFinishing }
        assertEquals(9, RecordRepository.findById(record.id)!!.mediaPaths.size)
    }
}
