package com.calvibex.schedule.ui.growth

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.calvibex.schedule.ui.record.openTab as openTabFragment
import com.calvibex.schedule.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Builds the activity that [from] started last, which must be a [cls]. */
fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(cls.name, intent?.component?.className)
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** Presses [which] on the latest dialog (an AlertDialog or a DatePickerDialog). */
fun pressDialog(which: Int = DialogInterface.BUTTON_POSITIVE, dialog: Dialog = ShadowDialog.getLatestDialog()) {
    when (dialog) {
        is AlertDialog -> dialog.getButton(which).performClick()
        is android.app.AlertDialog -> dialog.getButton(which).performClick()
        else -> throw AssertionError("no dialog: $dialog")
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Sets the latest date picker to [year]-[month] (1-12)-[day] and confirms it. */
fun pickDate(year: Int, month: Int, day: Int) {
    (ShadowDialog.getLatestDialog() as DatePickerDialog).updateDate(year, month - 1, day)
    pressDialog()
}

/** Every text shown under [view], depth first. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Clicks the nearest clickable view around the text [text] under [root]. */
fun clickText(root: View, text: String) {
    fun find(v: View): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    var v: View = find(root) ?: throw AssertionError("no \"$text\" in ${texts(root)}")
    while (!v.hasOnClickListeners()) v = v.parent as View
    v.performClick()
}

/** Starts the app and opens the tab [tabId]; returns the app's main screen and the tab's view. */
fun openTab(tabId: Int): Pair<MainActivity, View> =
    openTabFragment(tabId).let { it.requireActivity() as MainActivity to it.requireView() }
