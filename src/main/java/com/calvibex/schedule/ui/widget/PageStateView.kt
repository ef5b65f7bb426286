/*
 * Covers page content with a loading, error-with-retry or not-logged-in state, or hides to reveal
 * the content. Each show method passes texts and an optional action to render. render records the
 * state, shows the layer, and toggles the progress bar, message and button depending on whether a
 * message or action was given. hide only records HIDDEN and hides the layer, so the children keep
 * their last texts.
 */
package com.calvibex.schedule.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import com.calvibex.schedule.R

/**
 * 页面状态层：盖在内容上，显示加载中、出错重试或未登录去登录；隐藏时露出内容。
 * Its children come from R.layout.view_page_state (inflate it through ViewPageStateBinding).
 */
class PageStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class State { HIDDEN, LOADING, ERROR, NOT_LOGGED_IN }

    var state: State = State.HIDDEN
        private set

    /**
     * Each read looks the child up again, so these ids must already be inflated into this view
     * before any show call.
     */
    private val progressView: ProgressBar get() = findViewById(R.id.progress_bar)
    private val titleView: TextView get() = findViewById(R.id.tv_title)
    private val messageView: TextView get() = findViewById(R.id.tv_error)
    private val actionButton: Button get() = findViewById(R.id.btn_action)

    init {
        // The layer swallows taps so the content under it cannot be used while it shows.
        isClickable = true
        // The layer starts hidden until one of the show methods runs.
        isVisible = false
    }

    fun showLoading() {
        // Loading passes no message and no action, so only the spinner and title appear.
        render(State.LOADING, context.getString(R.string.state_loading), null, null, null)
    }

    /** A null or blank message falls back to the generic error title alone. */
    fun showError(message: CharSequence?, onRetry: () -> Unit) {
        // A message made only of spaces becomes null, which hides the message line.
        render(
            State.ERROR,
            context.getString(R.string.state_error_title),
            message?.takeIf { it.isNotBlank() },
            context.getString(R.string.state_retry),
            onRetry,
        )
    }

    fun showNotLoggedIn(onLogin: () -> Unit) {
        render(
            State.NOT_LOGGED_IN,
            context.getString(R.string.state_not_logged_in_title),
            context.getString(R.string.state_not_logged_in_message),
            context.getString(R.string.state_go_login),
            onLogin,
        )
    }

    fun hide() {
        state = State.HIDDEN
        isVisible = false
    }

    private fun render(
        newState: State,
        title: CharSequence,
        message: CharSequence?,
        action: CharSequence?,
        onAction: (() -> Unit)?,
    ) {
        state = newState
        isVisible = true
        progressView.isVisible = newState == State.LOADING
        titleView.text = title
        messageView.text = message
        messageView.isVisible = message != null
        actionButton.text = action
        // The button shows only when there is an action; its text is set even while it is hidden.
        actionButton.isVisible = onAction != null
        // The listener is replaced on every render, so an older retry or login action cannot fire
        // after the state changes.
        actionButton.setOnClickListener { onAction?.invoke() }
    }
}
