package com.calvibex.schedule.ui.widget

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import androidx.core.view.isVisible
import com.calvibex.schedule.R
import com.calvibex.schedule.databinding.ViewFieldInputBinding

/** 表单字段：标签 + 输入框；可设为只读（点击交给页面，如选日期）或下拉单选 */
class FieldInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private val binding = ViewFieldInputBinding.inflate(LayoutInflater.from(context), this)

    val editText: EditText = binding.etField

    /** The text as typed or set; never null. */
    val fieldValue: String get() = editText.text?.toString().orEmpty()

    private var readOnly = false
    private var onReadOnlyClick: (() -> Unit)? = null
    private var options: List<String> = emptyList()
    private var onDropdownSelected: ((Int) -> Unit)? = null
    private var dropdown: ListPopupWindow? = null

    init {
        orientation = VERTICAL
        binding.ivFieldArrow.isVisible = false
        binding.ivFieldArrow.contentDescription = context.getString(R.string.field_dropdown_open)
        // In read-only or dropdown mode the whole box is the tap target; editing mode keeps the
        // EditText's own handling.
        editText.setOnClickListener { onBoxClick() }
        binding.flFieldBox.setOnClickListener { onBoxClick() }
    }

    /** A null or empty label hides the label line. */
    fun setFieldLabel(label: CharSequence?) {
        binding.tvFieldLabel.text = label
        binding.tvFieldLabel.isVisible = !label.isNullOrEmpty()
    }

    fun setFieldValue(value: String?) {
        editText.setText(value.orEmpty())
    }

    /** Read-only fields take no typing; a tap goes to setOnReadOnlyClick. */
    fun setReadOnly(readOnly: Boolean) {
        this.readOnly = readOnly
        editText.isFocusable = !readOnly
        editText.isFocusableInTouchMode = !readOnly
        editText.isCursorVisible = !readOnly
        editText.isLongClickable = !readOnly
        binding.ivFieldArrow.isVisible = readOnly
    }

    fun setOnReadOnlyClick(listener: () -> Unit) {
        onReadOnlyClick = listener
    }

    fun setMultiline(multiline: Boolean, minLines: Int = 1) {
        if (multiline) {
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            editText.setSingleLine(false)
            editText.minLines = minLines
            editText.gravity = Gravity.TOP or Gravity.START
        } else {
            editText.setSingleLine(true)
            editText.minLines = 1
        }
    }

    /**
     * Turns the field into a single-choice dropdown. The first option is shown until the user
     * picks another, matching the index 0 the builders store by default.
     */
    fun setDropdownOptions(options: List<String>) {
        this.options = options
        setReadOnly(true)
        // The arrow points down for a dropdown, right for a read-only picker.
        binding.ivFieldArrow.rotation = 90f
        setFieldValue(options.firstOrNull())
    }

    fun setOnDropdownSelected(listener: (Int) -> Unit) {
        onDropdownSelected = listener
    }

    fun dismissDropdown() {
        dropdown?.dismiss()
        dropdown = null
    }

    /** Focuses the input and opens the keyboard, e.g. to point at a missing value. */
    fun focusField() {
        editText.requestFocus()
        editText.setSelection(editText.length())
        context.getSystemService(InputMethodManager::class.java)
            ?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun onBoxClick() {
        when {
            options.isNotEmpty() -> showDropdown()
            readOnly -> onReadOnlyClick?.invoke()
            else -> focusField()
        }
    }

    private fun showDropdown() {
        dismissDropdown()
        dropdown = ListPopupWindow(context).apply {
            anchorView = binding.flFieldBox
            setAdapter(ArrayAdapter(context, R.layout.item_dropdown_option, options))
            isModal = true
            setOnItemClickListener { _, _, position, _ ->
                setFieldValue(options[position])
                onDropdownSelected?.invoke(position)
                dismissDropdown()
            }
            show()
        }
    }

    override fun onDetachedFromWindow() {
        // A popup left open would leak its window once the page is gone.
        dismissDropdown()
        super.onDetachedFromWindow()
    }
}
