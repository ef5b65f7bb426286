/*
 * Drives the record editor under Robolectric against the server that ScreenTest logs into, then
 * reads the outcome back from RecordRepository. An editor is reached either through a screen's
 * button or row (editorStartedBy) or directly with open(type, id), filled through the private
 * helpers, and closed by save(), which waits for the activity to finish and checks the saved toast
 * and RESULT_OK before any repository read. The tests cover a new feed with every input, the
 * metrics of each quick type across an edit, tag and mood editing with a confirmed delete, and
 * actions retried after a refused session.
 */
package com.calvibex.schedule.ui.record

import android.app.Activity
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import coil.drawable.CrossfadeDrawable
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
import com.google.android.material.chip.Chip
import kotlinx.coroutines.runBlocking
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
class RecordEditTest : ScreenTest() {

    @Before
    fun addTheBaby() {
        addBaby("大宝", now - 40 * DAY_MS)
    }

    /**
     * Direct children in layout order; tests index into this order, for example mood_selector
     * position 0 or the type fields destructured below.
     */
    private fun RecordEditActivity.children(id: Int): List<View> = findViewById<ViewGroup>(id).let { g -> (0 until g.childCount).map(g::getChildAt) }

    /**
     * Throws NoSuchElementException when no chip carries the text, so a misspelled tag fails
     * loudly.
     */
    private fun RecordEditActivity.chip(tag: String) = children(R.id.chip_group_tags).first { (it as Chip).text == tag } as Chip

    private fun RecordEditActivity.type(id: Int, text: String) = findViewById<FieldInputView>(id).editText.setText(text)

    /**
     * Clicking the read-only edit text opens a list popup; position 1 is the second option, which
     * the saved metrics record as its index, 1f.
     */
    private fun chooseSecondOption(field: FieldInputView) {
        field.editText.performClick()
        ShadowListPopupWindow.getLatestListPopupWindow().listView!!.performItemClick(null, 1, 1L)
    }

    /** Answers the document picker with the image the test made. */
    private fun RecordEditActivity.pick() {
        // The button starts a picker for result; the next line answers that very intent with
        // RESULT_OK and a fresh PNG uri from imageFile().
        findViewById<View>(R.id.btn_add_media).performClick()
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(imageFile()))
    }

    private fun RecordEditActivity.mediaCount() = findViewById<RecyclerView>(R.id.rv_media).adapter!!.itemCount

    /**
     * Order matters: the repository is read only after the activity finishes, which is when the
     * save has completed and the result code is set.
     */
    private fun RecordEditActivity.save() {
        findViewById<View>(R.id.btn_save).performClick()
        waitUntil { isFinishing }
        assertEquals(getString(R.string.record_saved), ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are ready on
     * return.
     */
    private fun open(type: RecordType, id: String? = null): RecordEditActivity = Robolectric.buildActivity(
        RecordEditActivity::class.java, RecordEditActivity.createIntent(RuntimeEnvironment.getApplication(), type, id)
    ).setup().get()

    @Test
    fun addAFeedWithItsFieldsTextsMoodTagsTimeAndMedia() {
        val home = openTab(R.id.tab_home)
        home.click(R.id.btn_action_feed)
        val editor = editorStartedBy(home.requireActivity())
        assertEquals("新增喂奶", editor.findViewById<TextView>(R.id.tv_title).text)
        assertFalse(editor.findViewById<View>(R.id.iv_delete).isShown)

        // The feed form has three type fields in the order amount, method, duration; destructuring
        // fails if there are fewer.
        val (amount, method, duration) = editor.children(R.id.ll_type_fields).map { it as FieldInputView }
        amount.editText.setText("150")
        chooseSecondOption(method)
        duration.editText.setText("15")
        editor.type(R.id.field_title, "早上第一顿")
        editor.type(R.id.field_content, "吃得很香")
        editor.type(R.id.field_location, "家里")
        editor.children(R.id.mood_selector)[0].performClick()
        // "出门" is tapped twice, so it ends unchecked and only "第一次" is saved.
        listOf("第一次", "出门", "出门").forEach { editor.chip(it).performClick() }

        // The time: a date, then a time of day.
        editor.findViewById<FieldInputView>(R.id.field_time).editText.performClick()
        // Answering the date picker opens a TimePickerDialog, which the next lines set to 08:30.
        pickDate(now - DAY_MS)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(8, 30)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
        // The same text is checked against the field now and against the saved timestamp through
        // dateTimeText later.
        val time = "${DateUtils.dateText(now - DAY_MS)} 08:30"
        assertEquals(time, editor.findViewById<FieldInputView>(R.id.field_time).fieldValue)

        // Two pictures uploaded to the stand-in, shown, and the first removed again.
        // The second is picked while the first still uploads.
        editor.pick()
        editor.pick()
        val media = editor.findViewById<RecyclerView>(R.id.rv_media)
        // Polls until the second row's image is a CrossfadeDrawable whose end is a BitmapDrawable,
        // that is, until its picture has loaded.
        waitUntil { (media.getChildAt(1)?.findViewById<ImageView>(R.id.iv_media)?.drawable as? CrossfadeDrawable)?.end is BitmapDrawable }
        // Removing the first row leaves only the second picture, so exactly one media path is
        // saved.
        media.getChildAt(0).findViewById<View>(R.id.btn_remove_media).performClick()
        assertEquals(1, editor.mediaCount())

        editor.save()
        val saved = RecordRepository.all().single()
        assertEquals(RecordType.FEED to RecordCategory.DIET, saved.type to saved.category)
        // Typed numbers are stored as floats; the chosen method is stored as its index.
        assertEquals(mapOf("amount" to 150f, "methodIndex" to 1f, "duration" to 15f), saved.metrics)
        assertEquals(listOf("早上第一顿", "吃得很香", "家里", time), listOf(saved.title, saved.content, saved.location, DateUtils.dateTimeText(saved.timestamp)))
        assertEquals(Mood.HAPPY to listOf("第一次"), saved.mood to saved.tags)
        // The remaining picture was uploaded, so its saved path is on the server.
        assertTrue(saved.mediaPaths.single().startsWith(server.baseUrl))
    }

    @Test
    fun eachTypeSavesItsOwnNumbersAndOptionsAndAnEditKeepsThem() {
        // One key list for each type, in RecordType.QUICK_ORDER order; the empty string splits to
        // [""], which the filter turns into no keys, a type without type fields.
        val keys = listOf(
            "amount methodIndex duration", "startTime endTime typeIndex", "kindIndex stateIndex", "value partIndex",
            "height weight head", "stateIndex colorIndex", "doseIndex", ""
        ).map { it.split(" ").filter(String::isNotEmpty) }
        // zip stops at the shorter list, so only types that have a key list are checked.
        for ((type, fields) in RecordType.QUICK_ORDER.zip(keys)) {
            val editor = open(type)
            // Numbers get 2.25; options their second choice.
            val expected = editor.children(R.id.ll_type_fields).map { it as FieldInputView }.zip(fields).associate { (field, key) ->
                if (field.editText.isFocusable) field.editText.setText("2.25") else chooseSecondOption(field)
                key to if (field.editText.isFocusable) 2.25f else 1f
            }
            // Fails when the form has fewer fields than keys, because zip would then drop keys.
            assertEquals(fields.size, expected.size)
            editor.save()
            // single() also proves that the add created exactly one record of this type.
            val added = RecordRepository.byType(type).single()
            assertEquals(type.category to expected, added.category to added.metrics)

            // Reopening with the record id turns the title into "编辑" plus the type's label.
            val again = open(type, added.id)
            assertEquals("编辑${again.getString(type.labelRes)}", again.findViewById<TextView>(R.id.tv_title).text)
            again.type(R.id.field_title, "改过")
            again.save()
            val edited = RecordRepository.byType(type).single()
            // The edit keeps the id and the metrics and changes only the title.
            assertEquals(Triple(added.id, "改过", expected), Triple(edited.id, edited.title, edited.metrics))
        }
    }

    @Test
    fun anEditedRecordShowsItsTagsUncheckingRemovesOneAndDeleteAsksFirst() {
        // Two tags and the CRY mood, so the editor must check both chips and select the matching
        // mood.
        val record = addRecord(BabyRecord(type = RecordType.TEMP, timestamp = now - 60_000, title = "发烧", tags = listOf("第一次", "出门"), mood = Mood.CRY))
        resetMemory()
        val rest = openTab(R.id.tab_record)
        val rv = rest.requireView().findViewById<RecyclerView>(R.id.rv_rest)
        // Waits until the list has loaded the one record before clicking its row.
        waitUntil { rv.childCount == 1 }
        rv.getChildAt(0).performClick()
        val editor = editorStartedBy(rest.requireActivity())
        // The delete icon is shown only when editing an existing record; it is hidden for the new
        // feed above.
        assertTrue(editor.findViewById<View>(R.id.iv_delete).isShown)
        assertEquals(listOf("第一次", "出门"), editor.children(R.id.chip_group_tags).filter { (it as Chip).isChecked }.map { (it as Chip).text.toString() })
        // Mood selector children follow Mood.ORDER, so the CRY position is looked up there.
        assertTrue(editor.children(R.id.mood_selector)[Mood.ORDER.indexOf(Mood.CRY)].isSelected)
        // Unchecks "出门", leaving only "第一次".
        editor.chip("出门").performClick()
        // A cleared title stays cleared when the mood changes.
        editor.type(R.id.field_title, "")
        // Position 0 is the first mood in Mood.ORDER; selecting it must not refill the cleared
        // title.
        editor.children(R.id.mood_selector)[0].performClick()
        assertEquals("", editor.findViewById<FieldInputView>(R.id.field_title).fieldValue)
        editor.save()
        assertEquals(listOf("第一次") to "", RecordRepository.findById(record.id)!!.let { it.tags to it.title })

        val again = open(record.type, record.id)
        again.findViewById<View>(R.id.iv_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(again.isFinishing)
        again.findViewById<View>(R.id.iv_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { again.isFinishing }
        assertEquals(again.getString(R.string.record_deleted), ShadowToast.getTextOfLatestToast())
        // Memory is cleared and records are fetched again from the server, so an empty list shows
        // the delete reached the server.
        resetMemory()
        runBlocking { SyncCoordinator.refresh(SyncCoordinator.SyncScope.RECORD) }
        assertEquals(emptyList<BabyRecord>(), RecordRepository.all())
    }

    @Test
    fun aRefusedSessionLogsInThenTheUploadOrSaveRunsAndMediaStopAtNine() {
        // Eight existing pictures leave room for one more under the limit of nine.
        val record = addRecord(BabyRecord(type = RecordType.DIARY, mediaPaths = List(8) { "${server.baseUrl}files/none$it.png" }))
        val editor = open(record.type, record.id)
        // The session token is overwritten while user id and phone stay. The action's request is
        // refused, the editor toasts and starts LoginActivity for result; the test logs in again
        // and answers that login with RESULT_OK, after which the interrupted action goes on.
        fun expireAndLogInAgain(action: () -> Unit) {
            UserPrefs.saveSession("expired", UserPrefs.userId, UserPrefs.userPhone)
            action()
            // peek leaves the intent in the queue; it is taken by nextStartedActivityForResult
            // when the login is answered.
            waitUntil { shadowOf(editor).peekNextStartedActivityForResult()?.intent?.component?.className == LoginActivity::class.java.name }
            assertEquals(editor.getString(R.string.auth_expired_toast), ShadowToast.getTextOfLatestToast())
            loginOnStub(server = server)
            shadowOf(editor).receiveResult(shadowOf(editor).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        }

        expireAndLogInAgain { editor.pick() }
        // After the login the upload completes: 8 + 1 = 9.
        waitUntil { editor.mediaCount() == 9 }
        // A tenth pick is refused with the media limit toast.
        editor.pick()
        assertEquals(editor.getString(R.string.record_media_limit), ShadowToast.getTextOfLatestToast())

        expireAndLogInAgain { editor.findViewById<View>(R.id.btn_save).performClick() }
        waitUntil { editor.isFinishing }
        // The save retried after login keeps all nine pictures.
        assertEquals(9, RecordRepository.findById(record.id)!!.mediaPaths.size)
    }
}
