/*
 * Builds and shows a title-less, non-cancellable consent dialog whose agree button works only
 * while the read box is ticked; agreeing or disagreeing dismisses it and then calls the matching
 * callback. Both links open the agreement pages in WebViewActivity. The returned dialog is already
 * showing.
 */
package com.calvibex.schedule.ui.privacy

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import com.calvibex.schedule.R
import com.calvibex.schedule.ui.webview.WebViewActivity

/**
 * 首次启动的隐私保护指引。不可取消：只能同意（须先勾选已阅读）或不同意。
 * The dialog keeps nothing; the caller stores the choice.
 */
object PrivacyGuideDialog {

    fun show(context: Context, onAgree: () -> Unit, onDisagree: () -> Unit): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_privacy_guide, null)
        val dialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(view)
            // With both cancel paths off, back and outside taps do nothing, so only the two
            // buttons close it.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            // A transparent window background lets only the layout's own background show.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Width is 86% of the screen, truncated: 1080 px gives 928 px; height wraps the
            // content.
            window?.setLayout(
                (context.resources.displayMetrics.widthPixels * 0.86f).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
        }

        view.findViewById<View>(R.id.tv_user_agreement).setOnClickListener {
            WebViewActivity.start(context, USER_AGREEMENT_URL, context.getString(R.string.user_agreement_title))
        }
        view.findViewById<View>(R.id.tv_privacy_policy).setOnClickListener {
            WebViewActivity.start(context, PRIVACY_POLICY_URL, context.getString(R.string.privacy_policy_title))
        }

        val checkBox = view.findViewById<CheckBox>(R.id.cb_agree)
        val agree = view.findViewById<View>(R.id.btn_agree)
        // Agree stays dimmed and inert until the box is ticked.
        val syncAgree = { checked: Boolean -> agree.isEnabled = checked; agree.alpha = if (checked) 1f else 0.4f }
        // Applied once up front because the listener fires only on later changes.
        syncAgree(false)
        checkBox.setOnCheckedChangeListener { _, checked -> syncAgree(checked) }
        agree.setOnClickListener {
            // A second guard in case a click arrives while the box is unticked.
            if (!checkBox.isChecked) return@setOnClickListener
            // Both buttons dismiss before calling back, so the callback runs with the dialog
            // already closing.
            dialog.dismiss()
            onAgree()
        }
        view.findViewById<View>(R.id.btn_disagree).setOnClickListener {
            dialog.dismiss()
            onDisagree()
        }
        dialog.show()
        return dialog
    }

    // The same pages as the Mine tab's agreement rows.
    private const val USER_AGREEMENT_URL = "https://app.example/agreement/user"
    private const val PRIVACY_POLICY_URL = "https://app.example/agreement/privacy"
}
