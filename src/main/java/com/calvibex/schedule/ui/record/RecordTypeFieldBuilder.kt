/*
 * Builds a per-record-type form inside a LinearLayout, with decimal EditText fields and dropdown
 * option fields held in FieldInputView, and returns a Fields object whose toMetrics turns the
 * current input into a name-to-Float map. The builder keeps three maps keyed by option name
 * (selected index, view, label list), and build resets them. The selection map is handed live to
 * the returned Fields, so dropdown picks made after build still reach toMetrics. When editing,
 * call build first, then Fields.restoreNumbers and restoreOptions, because both restores only
 * touch fields that the latest build created.
 */
package com.calvibex.schedule.ui.record

import android.content.Context
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.ui.widget.FieldInputView

/**
 * 按 RecordType 构建字段区：数值录入（EditText）+
 * 选项选择（FieldInputView 的下拉单选）。返回各字段引用，供页面读值与编辑态回填。
 */
class RecordTypeFieldBuilder(private val context: Context) {

    /** 一次构建返回的字段引用：数值输入 + 选项字段（字段名→选中 index）。 */
    class Fields(
        val numberInputs: Map<String, EditText>,
        val optionInputs: Map<String, Int>
    ) {
        /** 取数值 + 选项 index 组成 metrics（空串不入库；选项恒入库）。 */
        fun toMetrics(): Map<String, Float> {
            // Number fields are read first and options second, so every option key is always
            // present, even when every number field is blank.
            val result = mutableMapOf<String, Float>()
            numberInputs.forEach { (field, edit) ->
                val text = edit.text?.toString()?.trim().orEmpty()
                if (text.isNotEmpty()) {
                    // Blank text is skipped, and unparseable text such as "1.2.3" or a comma
                    // decimal like "12,5" is dropped silently rather than failing.
                    text.toFloatOrNull()?.let { result[field] = it }
                }
            }
            // An untouched dropdown still writes its default index, so a stored 0f may mean either
            // a user pick of the first label or no pick at all.
            optionInputs.forEach { (field, index) ->
                result[field] = index.toFloat()
            }
            return result
        }

        /** 编辑态：把历史数值回填到输入框（选项由 [RecordTypeFieldBuilder.restoreOptions] 回填）。 */
        fun restoreNumbers(record: BabyRecord) {
            // A field whose metric is absent in the record keeps its current text, which is empty
            // right after build.
            numberInputs.forEach { (field, edit) ->
                record.metric(field)?.let { edit.setText(formatNumber(it)) }
            }
        }
    }

    // 选项字段：field → 选中 index；标签由 container 内的 FieldInputView 负责展示与选择。
    private val optionSelections = mutableMapOf<String, Int>()
    /**
     * Read by restoreOptions and dismissDropdowns, so both act only on views from the latest
     * build.
     */
    private val optionFields = mutableMapOf<String, FieldInputView>()
    /**
     * Lets restoreOptions map a stored index back to the label text shown in the view.
     */
    private val optionLabels = mutableMapOf<String, List<String>>()

    /** 按类型填充 [container]，返回字段引用。切换类型会清空旧字段。 */
    fun build(type: RecordType, container: LinearLayout): Fields {
        // The Fields returned by an earlier build holds this same selection map, so clearing it
        // here also empties that older object's options.
        optionSelections.clear()
        optionFields.clear()
        optionLabels.clear()
        container.removeAllViews()
        val numberInputs = mutableMapOf<String, EditText>()
        // Types with no branch leave the container empty and return Fields with no inputs, so
        // toMetrics returns an empty map.
        when (type) {
            RecordType.FEED -> {
                numberInputs["amount"] = addNumberField(container, R.string.feed_field_amount)
                addOptionField(
                    container, R.string.feed_field_method, "methodIndex",
                    intArrayOf(R.string.feed_method_breast, R.string.feed_method_bottle, R.string.feed_method_solid)
                )
                numberInputs["duration"] = addNumberField(container, R.string.feed_field_duration)
            }
            RecordType.SLEEP -> {
                numberInputs["startTime"] = addNumberField(container, R.string.sleep_field_start)
                numberInputs["endTime"] = addNumberField(container, R.string.sleep_field_end)
                addOptionField(
                    container, R.string.sleep_field_type, "typeIndex",
                    intArrayOf(R.string.sleep_type_nap, R.string.sleep_type_night)
                )
            }
            RecordType.DIAPER -> {
                addOptionField(
                    container, R.string.diaper_field_kind, "kindIndex",
                    intArrayOf(R.string.diaper_kind_pee, R.string.diaper_kind_poop, R.string.diaper_kind_mixed, R.string.diaper_kind_dry)
                )
                addOptionField(
                    container, R.string.diaper_field_state, "stateIndex",
                    intArrayOf(R.string.diaper_state_normal, R.string.diaper_state_soft, R.string.diaper_state_hard)
                )
            }
            RecordType.TEMP -> {
                numberInputs["value"] = addNumberField(container, R.string.temp_field_value)
                addOptionField(
                    container, R.string.temp_field_part, "partIndex",
                    intArrayOf(R.string.temp_part_forehead, R.string.temp_part_ear, R.string.temp_part_armpit, R.string.temp_part_oral)
                )
            }
            RecordType.GROWTH -> {
                numberInputs["height"] = addNumberField(container, R.string.growth_field_height)
                numberInputs["weight"] = addNumberField(container, R.string.growth_field_weight)
                numberInputs["head"] = addNumberField(container, R.string.growth_field_head)
            }
            RecordType.STOOL -> {
                addOptionField(
                    container, R.string.stool_field_state, "stateIndex",
                    intArrayOf(R.string.stool_state_formed, R.string.stool_state_pasty, R.string.stool_state_watery, R.string.stool_state_hardball)
                )
                addOptionField(
                    container, R.string.stool_field_color, "colorIndex",
                    intArrayOf(R.string.stool_color_yellow, R.string.stool_color_green, R.string.stool_color_brown, R.string.stool_color_black)
                )
            }
            RecordType.MEDICINE -> {
                // Despite the key name, this is a typed number field, so restoreNumbers fills it
                // and restoreOptions never sees it.
                numberInputs["doseIndex"] = addNumberField(container, R.string.medicine_field_dose)
            }
            else -> Unit
        }
        // 传入实时的选项表，使下拉中的后续选择能进入 toMetrics
        return Fields(numberInputs, optionSelections)
    }

    /** 编辑态：把历史记录的选项 index 回填并选中。 */
    fun restoreOptions(record: BabyRecord) {
        // A stored value is truncated to an index, so 2.0f selects the third label; a missing key
        // leaves the default selection 0.
        optionFields.forEach { (field, view) ->
            val index = record.metric(field)?.toInt() ?: return@forEach
            val labels = optionLabels[field].orEmpty()
            // An out-of-range value, such as 5 for a four-label list, is ignored, and the
            // selection stays at whatever build set.
            if (index in labels.indices) {
                view.setFieldValue(labels[index])
                optionSelections[field] = index
            }
        }
    }

    /** 关闭尚未收起的下拉。 */
    fun dismissDropdowns() {
        optionFields.values.forEach { it.dismissDropdown() }
    }

    private fun addNumberField(container: LinearLayout, labelRes: Int): EditText {
        val field = newField(container, context.getString(labelRes)) { editText ->
            editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
        return field.editText
    }

    private fun addOptionField(container: LinearLayout, labelRes: Int, key: String, optionIds: IntArray) {
        val labels = optionIds.map { context.getString(it) }
        val field = newField(container, context.getString(labelRes))
        field.setDropdownOptions(labels)
        // Writes into the same map that the returned Fields reads, which keeps later picks visible
        // to toMetrics.
        field.setOnDropdownSelected { index -> optionSelections[key] = index }
        // Defaults to the first label so the key exists before any selection.
        optionSelections[key] = 0
        optionFields[key] = field
        optionLabels[key] = labels
    }

    private fun newField(
        container: LinearLayout,
        label: String,
        configure: ((EditText) -> Unit)? = null
    ): FieldInputView {
        val field = FieldInputView(context)
        field.setFieldLabel(label)
        // The EditText is configured before the view is attached to the container.
        configure?.invoke(field.editText)
        container.addView(field, containerFieldParams())
        return field
    }

    /**
     * Every field, including the first, gets full width and the field_gap top margin.
     */
    private fun containerFieldParams(): LinearLayout.LayoutParams =
        LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply { topMargin = context.resources.getDimensionPixelSize(R.dimen.field_gap) }

    /**
     * formatNumber maps 12.0f to "12" and 12.25f to "12.25", and Float.toString ignores locale;
     * values beyond Int range clamp in toInt, so 3e9f stays "3.0E9".
     */
    private companion object {
        // Float → "12" 或 "12.25"（避免 EditText 回填 12.0 的丑陋显示）；小数原样保留，不随地区用逗号。
        fun formatNumber(value: Float): String =
            if (value == value.toInt().toFloat()) value.toInt().toString() else value.toString()
    }
}
