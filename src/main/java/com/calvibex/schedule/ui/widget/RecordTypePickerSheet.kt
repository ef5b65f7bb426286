/*
 * Shows a bottom sheet with a grid of record types and reports the one tapped. The companion
 * show() puts the types into the fragment arguments as enum names and sets the callback.
 * onCreateView reads the names back and fills the grid. A grid tap calls onTypePicked and then
 * dismisses the sheet, while the close icon only dismisses it.
 */
package com.calvibex.schedule.ui.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.RecordType

class RecordTypePickerSheet : BottomSheetDialogFragment() {

    var onTypePicked: ((RecordType) -> Unit)? = null

    override fun getTheme(): Int = R.style.Theme_BabySchedule_BottomSheet

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.sheet_record_type_picker, container, false)
        val names = arguments?.getStringArray(ARG_TYPES).orEmpty()
        // Names that match no RecordType entry are dropped. If none remain, or the arguments are
        // missing, the grid falls back to QUICK_ORDER.
        val types = names.mapNotNull { name -> RecordType.entries.firstOrNull { it.name == name } }
            .ifEmpty { RecordType.QUICK_ORDER }

        view.findViewById<TextView>(R.id.tv_sheet_title).setText(R.string.record_sheet_title)

        val grid = view.findViewById<QuickRecordGridView>(R.id.quick_grid)
        grid.submitOrder(types)
        grid.setOnItemClick { type ->
            onTypePicked?.invoke(type)
            dismiss()
        }

        view.findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }

        return view
    }

    companion object {
        const val TAG = "RecordTypePickerSheet"
        private const val ARG_TYPES = "arg_types"

        @JvmOverloads
        fun show(
            fragmentManager: FragmentManager,
            types: List<RecordType> = RecordType.QUICK_ORDER,
            onPicked: (RecordType) -> Unit,
        ) {
            RecordTypePickerSheet().apply {
                // The types are stored as a String array of enum names, which onCreateView maps
                // back to entries.
                arguments = bundleOf(ARG_TYPES to types.map { it.name }.toTypedArray())
                onTypePicked = onPicked
            }.show(fragmentManager, TAG)
        }
    }
}
