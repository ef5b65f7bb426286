/*
 * Creates or edits one special schedule record whose input fields depend on its type. onCreate
 * reads the type and an optional record id from the intent, looks the record up, then sets up the
 * title, fields and actions before filling in existing values. The shared state (type, recordId,
 * original, timestamp) decides between add and edit mode: a kept recordId shows the delete icon
 * and makes save call update rather than add. Save and delete run behind requireLogin and call the
 * repository inside lifecycleScope. An auth-required failure retries the same action through
 * onAuthRequired.
 */
package com.calvibex.schedule.ui.special

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope

import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.SpecialRecord
import com.calvibex.schedule.data.model.SpecialType
import com.calvibex.schedule.data.repository.SpecialRepository
import com.calvibex.schedule.net.api.AuthRequiredException
import com.calvibex.schedule.ui.base.AuthActivity
import com.calvibex.schedule.ui.widget.FieldInputView
import com.calvibex.schedule.util.DateUtils
import com.calvibex.schedule.util.SystemBars

import java.util.Calendar

import kotlinx.coroutines.launch

/**
 * 特殊日程新增 / 编辑页：按 [SpecialType] 渲染专用字段区（[SpecialFieldBuilder]），
 * 校验后整条保存到 [SpecialRepository]。
 */
class SpecialEditActivity : AuthActivity() {

    /**
     * Falls back to SCORE when the type extra is missing or fromName does not recognize it.
     */
    private lateinit var type: SpecialType
    private lateinit var fieldBuilder: SpecialFieldBuilder
    private lateinit var fields: SpecialFieldBuilder.Fields

    private lateinit var dateField: FieldInputView
    private lateinit var noteField: FieldInputView

    private var recordId: String? = null
    private var original: SpecialRecord? = null
    /**
     * Defaults to now for a new record, is replaced by the stored timestamp in edit mode, and is
     * the only value the date picker changes.
     */
    private var timestamp: Long = System.currentTimeMillis()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_special_edit)

        SystemBars.applySystemBarInsets(findViewById(R.id.top_bar), top = true)
        SystemBars.applySystemBarInsets(findViewById(R.id.bottom_bar), bottom = true)

        type = SpecialType.fromName(intent.getStringExtra(EXTRA_TYPE)) ?: SpecialType.SCORE
        fieldBuilder = SpecialFieldBuilder(this)
        recordId = intent.getStringExtra(EXTRA_RECORD_ID)
        original = recordId?.let { SpecialRepository.findById(it) }
        // An id with no matching record is dropped, so the title, the delete icon and save all
        // behave as add mode instead of updating a record that does not exist.
        if (original == null) recordId = null
        original?.let { timestamp = it.timestamp }

        // setupFields must run before restoreExisting, because it assigns the lateinit dateField,
        // noteField and fields that restoreExisting writes into.
        setupTitle()
        setupFields()
        setupActions()
        restoreExisting()
    }

    private fun setupTitle() {
        val typeLabel = getString(type.labelRes)
        findViewById<TextView>(R.id.tv_title).text = getString(
            if (recordId != null) R.string.special_edit_title_edit
            else R.string.special_edit_title_add,
            typeLabel
        )
        findViewById<View>(R.id.iv_delete).visibility =
            if (recordId != null) View.VISIBLE else View.GONE
    }

    private fun setupFields() {
        dateField = findViewById(R.id.field_date)
        dateField.setFieldLabel(getString(R.string.special_field_date))
        // The date is read-only and set only through the picker, so its text always comes from
        // timestamp.
        dateField.setReadOnly(true)
        dateField.setOnReadOnlyClick { showDatePicker() }

        // 按类型动态渲染字段区
        fields = fieldBuilder.build(type, findViewById(R.id.ll_type_fields))

        noteField = findViewById(R.id.field_note)
        noteField.setFieldLabel(getString(R.string.special_field_note))
        noteField.setMultiline(true, NOTE_MIN_LINES)
    }

    private fun setupActions() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.iv_delete).setOnClickListener {
            requireLogin { confirmDelete() }
        }
        findViewById<TextView>(R.id.btn_save).setOnClickListener {
            requireLogin { save() }
        }
    }

    /** 编辑模式下把已有记录回填进各字段。 */
    private fun restoreExisting() {
        // In add mode nothing is written here, so every input starts empty.
        val record = original ?: return
        dateField.setFieldValue(DateUtils.dateText(record.timestamp))
        noteField.setFieldValue(record.content)
        fields.restoreNumbers(record)
        fields.restoreTexts(record)
        // Option selections are restored through the builder, which also supplies optionLabel when
        // resolveTitle runs for PIGGY.
        fieldBuilder.restoreOptions(record)
    }

    override fun onPause() {
        super.onPause()
        // The isInitialized check prevents an uninitialized-property exception if onPause runs
        // before onCreate reached the builder assignment.
        if (::fieldBuilder.isInitialized) fieldBuilder.dismissDropdowns()
    }

    internal fun save() {
        // Validation below treats a null or absent metric key as a value the user did not enter.
        val metrics = fields.toMetrics()

        // 按类型校验必填字段
        val error = when (type) {
            SpecialType.SCORE -> {
                // Trimming makes a whitespace-only title count as empty, e.g. "  " becomes "" and
                // yields the exam-name error.
                val title = (fields.textInputs[SpecialFieldBuilder.KEY_TITLE]?.text?.toString()?.trim()).orEmpty()
                when {
                    title.isEmpty() -> R.string.special_error_exam_name_required
                    metrics["score"] == null -> R.string.special_error_score_required
                    else -> null
                }
            }
            // PIGGY checks only the amount, because its title comes from the category option
            // rather than a text input.
            SpecialType.PIGGY -> if (metrics["amount"] == null) R.string.special_error_amount_required else null
            SpecialType.PREPAID -> {
                val title = (fields.textInputs[SpecialFieldBuilder.KEY_TITLE]?.text?.toString()?.trim()).orEmpty()
                when {
                    title.isEmpty() -> R.string.special_error_project_name_required
                    metrics["total"] == null -> R.string.special_error_total_required
                    else -> null
                }
            }
        }
        // error is a string resource id, and only the first failing check is shown; SCORE with
        // both title and score empty reports just the missing exam name.
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
            return
        }

        val title = resolveTitle()
        // Captured once so the record construction and the coroutine both use the same add-or-edit
        // decision.
        val existing = original
        val record = if (existing != null) {
            // copy keeps every other property of the stored record, including its type, and
            // replaces only these four.
            existing.copy(
                timestamp = timestamp,
                title = title,
                content = noteField.fieldValue,
                metrics = metrics
            )
        } else {
            SpecialRecord(
                type = type,
                timestamp = timestamp,
                title = title,
                content = noteField.fieldValue,
                metrics = metrics
            )
        }

        // The launch is tied to the activity lifecycle, so the callbacks below are cancelled if
        // the page is destroyed first.
        lifecycleScope.launch {
            val result = if (existing != null) SpecialRepository.update(record)
            else SpecialRepository.add(record)
            // On an auth failure, save is called again after login, so it re-reads the inputs and
            // re-validates before writing.
            result.onSuccess {
                fieldBuilder.dismissDropdowns()
                Toast.makeText(this@SpecialEditActivity, R.string.special_saved, Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_OK)
                finish()
            }.onFailure { e ->
                if (AuthRequiredException.isAuthRequired(e)) onAuthRequired { save() }
                else Toast.makeText(
                    this@SpecialEditActivity,
                    R.string.special_save_failed,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /** 解析记录标题：PIGGY 类型用分类名、其它类型取标题输入框。 */
    private fun resolveTitle(): String = when (type) {
        // A blank category label becomes the localized "other" category name, so a PIGGY record
        // never gets an empty title.
        SpecialType.PIGGY ->
            fieldBuilder.optionLabel("categoryIndex")
                .ifBlank { getString(R.string.special_category_other) }
        else -> (fields.textInputs[SpecialFieldBuilder.KEY_TITLE]?.text?.toString()?.trim()).orEmpty()
    }

    /** 二次确认后删除。 */
    internal fun confirmDelete() {
        val typeLabel = getString(type.labelRes)
        AlertDialog.Builder(this)
            .setTitle(R.string.special_delete_confirm_title)
            .setMessage(getString(R.string.special_delete_confirm_message, typeLabel))
            .setPositiveButton(R.string.common_delete) { _, _ ->
                val id = recordId ?: return@setPositiveButton
                // Without a recordId the confirm does nothing; in add mode the delete icon is
                // hidden anyway.
                lifecycleScope.launch {
                    val result = SpecialRepository.delete(id)
                    // An auth failure reruns confirmDelete after login, which shows the
                    // confirmation dialog again rather than deleting directly.
                    result.onSuccess {
                        Toast.makeText(
                            this@SpecialEditActivity,
                            R.string.special_deleted,
                            Toast.LENGTH_SHORT
                        ).show()
                        setResult(Activity.RESULT_OK)
                        finish()
                    }.onFailure { e ->
                        if (AuthRequiredException.isAuthRequired(e)) onAuthRequired { confirmDelete() }
                        else Toast.makeText(
                            this@SpecialEditActivity,
                            R.string.special_delete_failed,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    private fun showDatePicker() {
        // The picker opens on the current timestamp. Only year, month and day are overwritten, so
        // the time of day in timestamp is kept.
        val cal = Calendar.getInstance().apply { timeInMillis = timestamp }
        DatePickerDialog(
            this,
            { _, y, m, d ->
                cal.set(Calendar.YEAR, y)
                // DatePickerDialog reports a zero-based month, the same convention as
                // Calendar.MONTH, so March arrives as 2 and is stored unchanged.
                cal.set(Calendar.MONTH, m)
                cal.set(Calendar.DAY_OF_MONTH, d)
                timestamp = cal.timeInMillis
                dateField.setFieldValue(DateUtils.dateText(timestamp))
            },
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    companion object {
        /**
         * Carries the enum constant's name, which onCreate turns back into a type with
         * SpecialType.fromName.
         */
        const val EXTRA_TYPE = "extra_special_type"
        const val EXTRA_RECORD_ID = "extra_special_record_id"

        /** 备注输入框的最小展示行数 */
        private const val NOTE_MIN_LINES = 3

        /**
         * 构造跳转到本页的 Intent。
         * @param type 特殊类型（必填）
         * @param recordId 记录 ID；传入则进入编辑模式，否则为新增
         */
        fun createIntent(context: Context, type: SpecialType, recordId: String? = null): Intent =
            Intent(context, SpecialEditActivity::class.java).apply {
                putExtra(EXTRA_TYPE, type.name)
                // Left out when null, so getStringExtra returns null and the page opens in add
                // mode.
                recordId?.let { putExtra(EXTRA_RECORD_ID, it) }
            }
    }
}
