/*
 * Builds the type-specific input fields of a special record inside a LinearLayout, then collects
 * or refills them by string key. build clears the container and its own option maps, then adds
 * fields for SCORE, PIGGY or PREPAID in a fixed order; any other type leaves the container empty.
 * The returned Fields holds number and text EditTexts plus the selected index of each dropdown.
 * toMetrics merges these into one float map, storing dropdown indexes as floats. restoreOptions,
 * optionLabel and dismissDropdowns work on the maps and the current handle from the most recent
 * build, so build must run first.
 */
package com.calvibex.schedule.ui.special

import android.content.Context
import android.text.InputType
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.SpecialRecord
import com.calvibex.schedule.data.model.SpecialType
import com.calvibex.schedule.ui.widget.FieldInputView

/**
 * 功能型记录专属字段构建器。
 *
 * 本类按记录类型构建专属输入项，并通过稳定的 key 收集结果：
 * - 字段按添加顺序从容器顶部向下堆叠
 * - 数字与文本输入使用 [FieldInputView]；
 *   枚举选择使用 [FieldInputView] 的 [FieldInputView.setDropdownOptions] 下拉选择。
 * - 编辑回填时：数字、文本与枚举 label 与保存值一致。
 */
class SpecialFieldBuilder(private val context: Context) {

    /** 已创建的输入控件，用于保存时收集、编辑态回填。 */
    class Fields(
        /** 数字字段：metrics key → 输入框。 */
        val numberInputs: MutableMap<String, EditText> = mutableMapOf(),
        /** 枚举字段：metrics key → 选中的 options 下标，存为 metrics 的浮点值。 */
        val optionInputs: MutableMap<String, Int> = mutableMapOf(),
        /** 文本字段：目前仅 [KEY_TITLE] 记录项目名称 / 考试名称。 */
        val textInputs: MutableMap<String, EditText> = mutableMapOf(),
    ) {

        /** 收集所有计量字段为 `key → 值` 映射。 */
        fun toMetrics(): Map<String, Float> {
            val metrics = mutableMapOf<String, Float>()
            // Blank boxes are skipped, and text that does not parse is dropped without error, so a
            // key appears only when its text is a valid float. For example, " 12.5 " gives 12.5,
            // while "abc" adds nothing.
            for ((key, edit) in numberInputs) {
                val text = edit.text?.toString()?.trim().orEmpty()
                if (text.isNotEmpty()) {
                    text.toFloatOrNull()?.let { metrics[key] = it }
                }
            }
            // Every dropdown key is present because addOptionField seeds it with 0. For example,
            // index 2 is stored as 2.0.
            for ((key, index) in optionInputs) {
                metrics[key] = index.toFloat()
            }
            return metrics
        }

        /** 编辑态回填数字字段：将保存的数值写入输入框。 */
        fun restoreNumbers(record: SpecialRecord) {
            for ((key, edit) in numberInputs) {
                // A key missing from the record leaves its box as built, which is empty.
                val value = record.metric(key) ?: continue
                // For example, 85.0 becomes "85" and 3.14 stays "3.14".
                edit.setText(formatNumber(value))
            }
        }

        /**
         * Only KEY_TITLE maps to a record property, record.title. Any other key resolves to an
         * empty string, and empty values are never written, so those boxes keep their current
         * text.
         */
        fun restoreTexts(record: SpecialRecord) {
            for ((key, edit) in textInputs) {
                val value = if (key == KEY_TITLE) record.title else ""
                if (value.isNotEmpty()) edit.setText(value)
            }
        }
    }

    /** 最近一次 [build] 返回的收集句柄。 */
    private var current: Fields? = null

    /**
     * 枚举下拉控件与其 options label 列表，供编辑态按保存下标回填。
     */
    private val optionFields = mutableMapOf<String, FieldInputView>()
    /**
     * Uses the same keys as optionFields, so a stored index can be turned back into the label the
     * dropdown shows.
     */
    private val optionLabels = mutableMapOf<String, List<String>>()

    /** 按 [type] 在 [container] 中重建专属字段，返回收集句柄。 */
    fun build(type: SpecialType, container: LinearLayout): Fields {
        // Clearing both maps and the container first keeps fields of a previously built type from
        // lingering or being restored.
        optionFields.clear()
        optionLabels.clear()
        container.removeAllViews()
        // Replacing current points restoreOptions and optionLabel at this new handle.
        val fields = Fields().also { current = it }

        when (type) {
            SpecialType.SCORE -> {
                // The call order here is the on-screen order. These keys are the ones toMetrics
                // writes and restoreOptions reads.
                addOptionField(fields, container, R.string.special_field_subject, "subjectIndex", SpecialOptions.SUBJECTS)
                fields.numberInputs["score"] = addNumberField(container, R.string.special_field_score)
                fields.numberInputs["fullScore"] = addNumberField(container, R.string.special_field_full_score)
                // SCORE and PREPAID both use KEY_TITLE, so restoreTexts fills this box from
                // record.title for either type.
                fields.textInputs[KEY_TITLE] = addTextField(container, R.string.special_field_exam_name)
            }
            SpecialType.PIGGY -> {
                addOptionField(fields, container, R.string.special_field_direction, "directionIndex", SpecialOptions.DIRECTIONS)
                fields.numberInputs["amount"] = addNumberField(container, R.string.special_field_amount)
                // PIGGY adds no text field, so textInputs stays empty for it.
                addOptionField(fields, container, R.string.special_field_category, "categoryIndex", SpecialOptions.CATEGORIES)
            }
            SpecialType.PREPAID -> {
                fields.numberInputs["total"] = addNumberField(container, R.string.special_field_total_amount)
                fields.numberInputs["used"] = addNumberField(container, R.string.special_field_used_amount)
                fields.textInputs[KEY_TITLE] = addTextField(container, R.string.special_field_project_name)
            }
            else -> Unit
        }
        return fields
    }

    /** 数字字段：带小数的数字输入。 */
    private fun addNumberField(container: LinearLayout, labelRes: Int): EditText {
        // The decimal flag allows fractional input such as 3.5, which toMetrics then parses.
        val field = newField(container, context.getString(labelRes)) { edit ->
            edit.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
        return field.editText
    }

    /** 文本字段：用于无固定枚举的名称，单行输入。 */
    private fun addTextField(container: LinearLayout, labelRes: Int): EditText {
        val field = newField(container, context.getString(labelRes)) { edit ->
            edit.inputType = InputType.TYPE_CLASS_TEXT
            // A single line suits a short name such as an exam or project title.
            edit.maxLines = 1
        }
        return field.editText
    }

    /**
     * 枚举字段：使用 [FieldInputView] 的下拉选择，选中下标写入 [Fields.optionInputs]。
     * 记录保存的是选项下标，默认选中第一项。
     */
    private fun addOptionField(
        fields: Fields,
        container: LinearLayout,
        labelRes: Int,
        key: String,
        optionResIds: IntArray,
    ) {
        // The same label list feeds the dropdown and is kept in optionLabels for index-to-label
        // lookup.
        val labels = SpecialOptions.labels(context, optionResIds)
        val field = newField(container, context.getString(labelRes))
        field.setDropdownOptions(labels)
        // The listener writes into the Fields being built, so later picks update that handle's
        // map.
        field.setOnDropdownSelected { index -> fields.optionInputs[key] = index }
        // Seeding with 0 means an untouched dropdown still yields index 0 in toMetrics and
        // optionLabel.
        fields.optionInputs[key] = 0
        optionFields[key] = field
        optionLabels[key] = labels
    }

    /**
     * 用 [FieldInputView] 包装一个字段并追加到容器。
     *
     * 字段按容器添加顺序堆叠，每次添加附带统一的顶部外边距 [R.dimen.field_gap]，保证垂直间距一致。
     *
     * @param container 动态字段容器。
     * @param label 字段标签。
     * @param configure 作用于输入框的自定义初始化。
     * @return 已创建的 [FieldInputView] 组件。
     */
    private fun newField(
        container: LinearLayout,
        label: String,
        configure: ((EditText) -> Unit)? = null,
    ): FieldInputView {
        val field = FieldInputView(context)
        field.setFieldLabel(label)
        // configure runs before the view is added. Dropdown fields pass none, which leaves their
        // EditText at its defaults.
        configure?.invoke(field.editText)
        container.addView(field, containerFieldParams())
        return field
    }

    /**
     * 动态字段在 add 时的 LayoutParams。
     *
     * 宽度铺满容器、附带统一顶部外边距 [R.dimen.field_gap]，保证字段间距一致。
     */
    private fun containerFieldParams(): LinearLayout.LayoutParams {
        // The same top margin applies to every field, including the first one in the container.
        val topGap = context.resources.getDimensionPixelSize(R.dimen.field_gap)
        return LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        ).also { it.topMargin = topGap }
    }

    /**
     * 编辑态按 [record] 回填枚举选择字段：将 metrics 下标换算为下拉 label 写入对应字段，
     * 并同步 [Fields.optionInputs]；下标越界时保持原状。
     */
    fun restoreOptions(record: SpecialRecord) {
        // If build has not run, there is nothing to restore into.
        val fields = current ?: return
        for ((key, field) in optionFields) {
            // toInt truncates the stored float, so 1.0 becomes 1. Keys missing from the record are
            // skipped.
            val stored = record.metric(key)?.toInt() ?: continue
            val labels = optionLabels[key].orEmpty()
            // An out-of-range index, for example 7 with five labels, leaves both the view and the
            // seeded index unchanged.
            if (stored in labels.indices) {
                field.setFieldValue(labels[stored])
                fields.optionInputs[key] = stored
            }
        }
    }

    /** 取某枚举字段当前选中的 label。 */
    fun optionLabel(key: String): String {
        // Returns "" when build has not run, when the key is not a dropdown of the current type,
        // or when the index has no label. Otherwise, for example, index 1 returns the second
        // label.
        val fields = current ?: return ""
        val index = fields.optionInputs[key] ?: return ""
        return optionLabels[key].orEmpty().getOrNull(index).orEmpty()
    }

    /** 收起所有枚举字段下拉面板。 */
    fun dismissDropdowns() {
        // Only dropdowns from the latest build are covered, because build clears optionFields.
        for (field in optionFields.values) {
            field.dismissDropdown()
        }
    }

    /**
     * formatNumber detects whole numbers by comparing the value with its truncated Int. For
     * example, -2.0 gives "-2" and 2.5 gives "2.5".
     */
    companion object {
        /** 记录项目名称 / 考试名称的文本字段 key。 */
        const val KEY_TITLE = "title"

        /** 整数去掉小数点，否则原样保留全部小数。 */
        fun formatNumber(value: Float): String =
            if (value == value.toInt().toFloat()) value.toInt().toString() else value.toString()
    }
}
