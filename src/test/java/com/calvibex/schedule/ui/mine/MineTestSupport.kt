package com.calvibex.schedule.ui.mine

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.calvibex.schedule.ui.widget.SettingRowView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Runs the main looper until [done] holds (at most 5 s): server calls land from OkHttp threads. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** Presses the positive button of the dialog shown last. */
fun confirmLatestDialog() {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The TextViews under this view whose text is exactly [text]. */
fun View.textViews(text: String): List<TextView> = when {
    this is TextView -> if (this.text.toString() == text) listOf(this) else emptyList()
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).textViews(text) }
    else -> emptyList()
}

/** The setting row (or other clickable row) that shows the title [title]. */
fun View.rowTitled(title: String): View {
    var v: View = textViews(title).first()
    while (v !is SettingRowView) v = v.parent as View
    return v
}
