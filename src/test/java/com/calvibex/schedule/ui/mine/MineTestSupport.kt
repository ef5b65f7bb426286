package com.calvibex.schedule.ui.mine

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.calvibex.schedule.R
import com.calvibex.schedule.startApp
import com.calvibex.schedule.ui.widget.SettingRowView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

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

/** Lets a frame pass, so that lists lay out their rows. */
fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

inline fun <reified T : Dialog> latestDialog(): T = ShadowDialog.getLatestDialog() as T

fun toast(): String = ShadowToast.getTextOfLatestToast()

/** Presses the button [which] of the dialog shown last. */
fun pressDialog(which: Int = DialogInterface.BUTTON_POSITIVE) {
    when (val dialog = ShadowDialog.getLatestDialog()) {
        is AlertDialog -> dialog.getButton(which)
        else -> (dialog as android.app.AlertDialog).getButton(which)
    }.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

val Activity.root: View get() = window.decorView

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun View.click(id: Int) = findViewById<View>(id).performClick()

fun View.shows(id: Int): Boolean = findViewById<View>(id).visibility == View.VISIBLE

/** This view and the views under it that are of type [T]. */
inline fun <reified T : View> View.viewsOf(): List<T> = allViews().filterIsInstance<T>()

fun View.allViews(): List<View> =
    listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).allViews() } else emptyList()

/** The TextViews under this view whose text is exactly [text]. */
fun View.textViews(text: String): List<TextView> = viewsOf<TextView>().filter { it.text.toString() == text }

/** The setting row that shows the title [title]. */
fun View.rowTitled(title: String): View {
    var v: View = textViews(title).first()
    while (v !is SettingRowView) v = v.parent as View
    return v
}
