package com.calvibex.schedule.ui.mine

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.calvibex.schedule.R
import com.calvibex.schedule.startApp
import com.calvibex.schedule.ui.widget.SettingRowView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Starts the app and opens the Mine tab. */
fun openMine(): MineFragment {
    val main = startApp()
    main.findViewById<View>(R.id.tab_mine).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return main.supportFragmentManager.findFragmentByTag("tag_mine") as MineFragment
}

/** Builds the activity of class [T] that [from] has just started, set up and resumed. */
inline fun <reified T : Activity> started(from: Activity): T {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(T::class.java.name, intent.component?.className)
    return Robolectric.buildActivity(T::class.java, intent).setup().get()
}

/** Taps the Mine row titled [title] and builds the activity of class [T] it starts. */
inline fun <reified T : Activity> MineFragment.open(title: Int): T {
    requireView().rowTitled(getString(title)).performClick()
    return started(requireActivity())
}

/** Presses the positive button of the dialog shown last. */
fun confirmLatestDialog() {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** This view and the views under it that are of type [T]. */
inline fun <reified T : View> View.viewsOf(): List<T> = allViews().filterIsInstance<T>()

fun View.allViews(): List<View> =
    listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).allViews() } else emptyList()

/** The TextViews under this view whose text is exactly [text]. */
fun View.textViews(text: String): List<TextView> = viewsOf<TextView>().filter { it.text.toString() == text }

/** The setting row (or other clickable row) that shows the title [title]. */
fun View.rowTitled(title: String): View {
    var v: View = textViews(title).first()
    while (v !is SettingRowView) v = v.parent as View
    return v
}
