/*
 * Shows a form for adding or editing one record of a given RecordType, and passes its values to
 * RecordEditViewModel for saving or deleting. onCreate reads the type and the optional record id
 * from the intent, asks the view model to load, builds the type-specific fields through
 * RecordTypeFieldBuilder, wires the common fields and then starts collecting state. render pushes
 * each state into the views, but the text fields and type fields are filled from the loaded record
 * only once, and fieldsRestored guards this. Mood, tag, time and media changes reach the view
 * model as they happen, while title, content, location and metrics are copied in only on save.
 * Uploads, save and delete run in lifecycleScope, and an auth failure hands a retry of the same
 * action to onAuthRequired.
 */
package com.calvibex.schedule.ui.record

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.remote.ImageUploader
import com.calvibex.schedule.data.repository.BabyRepository
import com.calvibex.schedule.data.repository.SettingsRepository
import com.calvibex.schedule.net.api.AuthRequiredException
import com.calvibex.schedule.ui.adapter.RecordMediaAdapter
import com.calvibex.schedule.ui.base.AuthActivity
import com.calvibex.schedule.ui.widget.FieldInputView
import com.calvibex.schedule.ui.widget.MoodSelectorView
import com.calvibex.schedule.util.DateUtils
import com.calvibex.schedule.util.SystemBars

import java.util.Calendar

import kotlinx.coroutines.launch

class RecordEditActivity : AuthActivity() {

    companion object {
        const val EXTRA_TYPE = "extra_record_type"
        const val EXTRA_RECORD_ID = "extra_record_id"
        /**
         * Minimum visible lines for the multiline content field.
         */
        private const val CONTENT_MIN_LINES = 4
        /**
         * Cap on attached images, checked before each upload and again with take when the new path
         * is appended.
         */
        private const val MAX_MEDIA_COUNT = 9

        /**
         * The type travels as its enum name, which onCreate turns back with valueOf, and passing a
         * recordId is what puts the screen in edit mode with a delete button.
         */
        fun createIntent(
            context: Context,
            type: RecordType,
            recordId: String? = null
        ) = Intent(context, RecordEditActivity::class.java).apply {
            putExtra(EXTRA_TYPE, type.name)
            recordId?.let { putExtra(EXTRA_RECORD_ID, it) }
        }
    }

    private val viewModel: RecordEditViewModel by viewModels()
    private lateinit var type: RecordType
    private lateinit var fields: RecordTypeFieldBuilder.Fields
    private lateinit var fieldBuilder: RecordTypeFieldBuilder
    private lateinit var timeField: FieldInputView
    private lateinit var titleField: FieldInputView
    private lateinit var contentField: FieldInputView
    private lateinit var locationField: FieldInputView
    private lateinit var mediaAdapter: RecordMediaAdapter
    /**
     * Turns true once render sees a loaded record; after that, render no longer writes title,
     * content, location, numbers or options, so later states cannot overwrite the user's edits.
     */
    private var fieldsRestored = false

    /**
     * A cancelled pick yields a null Uri and nothing happens.
     */
    private val mediaPicker: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        uri?.let(::uploadMedia)
    }

    /**
     * The limit is checked before uploading. The new path is appended to the list as it stands
     * when the upload ends, so picks and removals made meanwhile are kept, and at most
     * MAX_MEDIA_COUNT paths reach the view model through here.
     */
    private fun uploadMedia(uri: Uri) {
        // Reads the list at pick time; with 9 paths already attached, the toast shows and nothing
        // uploads.
        val existing = viewModel.state.value.mediaPaths
        if (existing.size >= MAX_MEDIA_COUNT) {
            Toast.makeText(this, R.string.record_media_limit, Toast.LENGTH_SHORT).show()
            return
        }
        lifecycleScope.launch {
            // A blank current baby id is passed as null. An auth failure retries this same uri
            // through onAuthRequired, and any other failure only toasts and drops the pick. For
            // example, with 8 paths, two uploads started together both pass the check, and take
            // keeps the list at 9 when the second one lands.
            ImageUploader
                .upload(contentResolver, uri, BabyRepository.currentId().ifBlank { null })
                .onSuccess { path ->
                    viewModel.setMediaPaths((viewModel.state.value.mediaPaths + path).take(MAX_MEDIA_COUNT))
                }
                .onFailure { error ->
                    if (AuthRequiredException.isAuthRequired(error)) onAuthRequired { uploadMedia(uri) }
                    else Toast
                        .makeText(this@RecordEditActivity, R.string.record_media_upload_failed, Toast.LENGTH_SHORT)
                        .show()
                }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_record_edit)
        SystemBars.applySystemBarInsets(findViewById(R.id.top_bar), top = true)
        SystemBars.applySystemBarInsets(findViewById(R.id.bottom_bar), bottom = true)

        // A missing type extra falls back to DIARY; otherwise the string must be a RecordType
        // constant name, as createIntent writes it, for valueOf to accept it.
        type = RecordType.valueOf(
            intent.getStringExtra(EXTRA_TYPE) ?: RecordType.DIARY.name
        )
        fieldBuilder = RecordTypeFieldBuilder(this)
        val recordId = intent.getStringExtra(EXTRA_RECORD_ID)
        // Load is requested before the views exist; whatever state it produces is drawn only once
        // observeState starts collecting.
        viewModel.load(recordId, type)

        // The presence of a record id alone, loaded or not, decides the title text and whether
        // delete is shown.
        setupTitle(isEdit = recordId != null)
        setupTypeFields()
        setupCommonFields()
        setupActions()
        observeState()
    }

    private fun setupTitle(isEdit: Boolean) {
        val typeName = getString(type.labelRes)
        findViewById<TextView>(R.id.tv_title).text =
            if (isEdit) getString(R.string.record_edit_title_edit, typeName)
            else getString(R.string.record_edit_title_add, typeName)
        findViewById<View>(R.id.iv_delete).visibility =
            if (isEdit) View.VISIBLE else View.GONE
    }

    private fun setupTypeFields() {
        val container = findViewById<LinearLayout>(R.id.ll_type_fields)
        // Keeps the Fields handle that render restores numbers into and save reads metrics from,
        // so it must be assigned before observeState runs.
        fields = fieldBuilder.build(type, container)
    }

    private fun setupCommonFields() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        // Delete is reachable only in edit mode, since setupTitle hides the icon otherwise, and
        // the confirmation itself is gated by requireLogin.
        findViewById<View>(R.id.iv_delete).setOnClickListener { requireLogin { confirmDelete() } }

        timeField = findViewById(R.id.field_time)
        timeField.setFieldLabel(getString(R.string.record_field_time))
        // Time is not typed; taps open the pickers, the chosen value goes to the view model, and
        // render then writes the text back.
        timeField.setReadOnly(true)
        timeField.setOnReadOnlyClick { showDateTimePicker() }

        titleField = findViewById(R.id.field_title)
        titleField.setFieldLabel(getString(R.string.record_field_title))

        contentField = findViewById(R.id.field_content)
        contentField.setFieldLabel(getString(R.string.record_field_content))
        contentField.setMultiline(true, CONTENT_MIN_LINES)

        locationField = findViewById(R.id.field_location)
        // Location has no label; its prompt is shown as the edit text's hint instead.
        locationField.setFieldLabel(null)
        locationField.editText.hint = getString(R.string.record_field_location)

        val moodSelector = findViewById<MoodSelectorView>(R.id.mood_selector)
        moodSelector.setOnMoodSelected { viewModel.setMood(it) }

        // 标签：从配置的标签中选择
        val tagGroup = findViewById<ChipGroup>(R.id.chip_group_tags)
        // Chips are made once from the configured tags; a record tag that is not configured gets
        // no chip, because render only checks the chips that exist.
        for (tag in SettingsRepository.allTags()) {
            val chip = Chip(this).apply {
                text = tag
                isCheckable = true
                // Toggles only when the chip and the form disagree, so render's own checks are no-ops.
                setOnCheckedChangeListener { _, checked ->
                    if (checked != tag in viewModel.state.value.tags) viewModel.toggleTag(tag)
                }
            }
            tagGroup.addView(chip)
        }

        setupMedia()
    }

    private fun setupMedia() {
        // The adapter reports a tapped index and the view model removes that position; the updated
        // list comes back through render.
        mediaAdapter = RecordMediaAdapter { index -> viewModel.removeMediaAt(index) }
        findViewById<RecyclerView>(R.id.rv_media).apply {
            layoutManager =
                LinearLayoutManager(this@RecordEditActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = mediaAdapter
        }
        findViewById<View>(R.id.btn_add_media).setOnClickListener {
            // OpenDocument with an image MIME filter returns one document Uri, which mediaPicker
            // hands to uploadMedia.
            requireLogin { mediaPicker.launch(arrayOf("image/*")) }
        }
    }

    private fun setupActions() {
        // save copies the current form into the view model before saving, but only after
        // requireLogin lets it through.
        findViewById<TextView>(R.id.btn_save).setOnClickListener { requireLogin { save() } }
    }

    private fun observeState() {
        lifecycleScope.launch {
            // Collection stops when the activity drops below STARTED and resumes when it returns,
            // so no views are updated while stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { render(it) }
            }
        }
    }

    private fun render(state: RecordEditViewModel.FormState) {
        // Media, time, mood and tag checks follow every state, since the view model is their only
        // source.
        mediaAdapter.submit(state.mediaPaths)
        timeField.setFieldValue(DateUtils.dateTimeText(state.timestamp))

        // 仅首次（记录载入前）回填，避免输入中被覆盖、清空的文字被填回
        if (!fieldsRestored && titleField.fieldValue.isEmpty() && state.title.isNotEmpty()) {
            titleField.setFieldValue(state.title)
        }
        if (!fieldsRestored && contentField.fieldValue.isEmpty() && state.content.isNotEmpty()) {
            contentField.setFieldValue(state.content)
        }
        if (!fieldsRestored && locationField.fieldValue.isEmpty() && state.location.isNotEmpty()) {
            locationField.setFieldValue(state.location)
        }
        findViewById<MoodSelectorView>(R.id.mood_selector)
            .setSelectedMood(state.mood)
        val tagGroup = findViewById<ChipGroup>(R.id.chip_group_tags)
        // Each child is cast to Chip because setupCommonFields adds nothing else to this group.
        for (i in 0 until tagGroup.childCount) {
            (tagGroup.getChildAt(i) as Chip).let { it.isChecked = it.text.toString() in state.tags }
        }

        // This runs after the text checks above, so the state that first carries the record fills
        // the empty text fields and then closes the gate. For example, a first state without a
        // record fills nothing; when the loaded record arrives with a title, the title is written,
        // numbers and options are restored, and fieldsRestored becomes true.
        state.record?.takeIf { !fieldsRestored }?.let {
            fieldsRestored = true
            fields.restoreNumbers(it)
            fieldBuilder.restoreOptions(it)
        }
    }

    private fun save() {
        // Text fields and type metrics are pushed only here, not while typing, so these setters
        // must run before viewModel.save reads the form.
        viewModel.setTitle(titleField.fieldValue)
        viewModel.setContent(contentField.fieldValue)
        viewModel.setLocation(locationField.fieldValue)
        viewModel.setMetrics(fields.toMetrics())
        // An auth failure reruns save through onAuthRequired, copying the fields again; any other
        // failure leaves the form open with a toast.
        lifecycleScope.launch {
            viewModel.save(type)
                .onSuccess {
                    // Dropdowns from the type fields are dismissed before finishing, as onPause
                    // also does.
                    fieldBuilder.dismissDropdowns()
                    Toast.makeText(this@RecordEditActivity, R.string.record_saved, Toast.LENGTH_SHORT).show()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                .onFailure { error ->
                    if (AuthRequiredException.isAuthRequired(error)) onAuthRequired { save() }
                    else Toast.makeText(this@RecordEditActivity, R.string.record_save_failed, Toast.LENGTH_SHORT).show()
                }
        }
    }

    override fun onPause() {
        super.onPause()
        // fieldBuilder is lateinit, so the check keeps this from throwing if it was never
        // assigned.
        if (::fieldBuilder.isInitialized) fieldBuilder.dismissDropdowns()
    }

    private fun confirmDelete() {
        AlertDialog.Builder(this)
            .setTitle(R.string.record_delete_confirm_title)
            .setMessage(getString(R.string.record_delete_confirm_message, getString(type.labelRes)))
            .setPositiveButton(R.string.common_delete) { _, _ ->
                lifecycleScope.launch {
                    // Success returns RESULT_OK and finishes, as save does, and an auth failure
                    // reopens this confirmation through onAuthRequired.
                    viewModel.delete()
                        .onSuccess {
                            Toast.makeText(this@RecordEditActivity, R.string.record_deleted, Toast.LENGTH_SHORT).show()
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                        .onFailure { error ->
                            if (AuthRequiredException.isAuthRequired(error)) onAuthRequired { confirmDelete() }
                            else Toast.makeText(this@RecordEditActivity, R.string.record_delete_failed, Toast.LENGTH_SHORT).show()
                        }
                }
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    private fun showDateTimePicker() {
        val calendar = Calendar.getInstance().apply {
            // Starts from the form's timestamp; the one Calendar is shared by both dialogs, so the
            // date picked first is kept when the time is set.
            timeInMillis = viewModel.state.value.timestamp
        }
        DatePickerDialog(
            this,
            { _, year, month, day ->
                calendar.set(Calendar.YEAR, year)
                // Calendar and DatePickerDialog both count months from zero, so month passes
                // through unchanged; March arrives and is stored as 2.
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, day)
                TimePickerDialog(
                    this,
                    { _, hour, minute ->
                        calendar.set(Calendar.HOUR_OF_DAY, hour)
                        calendar.set(Calendar.MINUTE, minute)
                        // Only hour and minute change, so the old timestamp's seconds and
                        // milliseconds carry over: 09:15:42 picked as 14:05 becomes 14:05:42.
                        // Cancelling either dialog leaves the timestamp as it was.
                        viewModel.setTimestamp(calendar.timeInMillis)
                    },
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    true
                ).show()
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }
}
