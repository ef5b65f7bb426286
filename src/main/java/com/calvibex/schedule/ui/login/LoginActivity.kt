/*
 * Signs the user in with a phone number and an SMS code: sendCode requests a code and starts a
 * resend countdown on the send button, and login checks the agreement box and both fields, posts
 * them, saves the returned session and finishes with RESULT_OK. Every other exit keeps the
 * RESULT_CANCELED set at creation, which LoginFlow reads to decide whether to run its pending
 * action.
 */
package com.calvibex.schedule.ui.login

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.calvibex.schedule.R
import com.calvibex.schedule.data.remote.ChildRemoteDataSource
import com.calvibex.schedule.data.remote.callSafely
import com.calvibex.schedule.net.api.LoginPayload
import com.calvibex.schedule.net.api.SmsCodePayload
import com.calvibex.schedule.net.api.requireData
import com.calvibex.schedule.ui.webview.WebViewActivity
import com.calvibex.schedule.ui.widget.FieldInputView
import com.calvibex.schedule.util.SystemBars
import com.calvibex.schedule.util.UserPrefs
import kotlinx.coroutines.launch

/**
 * 手机号 + 短信验证码登录。须先勾选同意协议；登录成功后保存会话并返回 RESULT_OK，返回键为 RESULT_CANCELED。
 */
class LoginActivity : AppCompatActivity() {

    private lateinit var phoneField: FieldInputView
    private lateinit var codeField: FieldInputView
    private lateinit var sendButton: Button
    private lateinit var agreeBox: CheckBox
    /**
     * Held so a new countdown and onDestroy can cancel the running one.
     */
    private var countdown: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        SystemBars.enableEdgeToEdge(this)
        SystemBars.applySystemBarInsets(findViewById(R.id.top_bar), top = true, horizontal = true)
        // Set first so closing with the X, back or any finish before success reports a cancel.
        setResult(Activity.RESULT_CANCELED)

        phoneField = findViewById(R.id.field_phone)
        codeField = findViewById(R.id.field_code)
        sendButton = findViewById(R.id.btn_send_code)
        agreeBox = findViewById(R.id.cb_agree)
        phoneField.setFieldLabel(getString(R.string.login_field_phone))
        phoneField.editText.hint = getString(R.string.login_phone_hint)
        phoneField.editText.inputType = InputType.TYPE_CLASS_PHONE
        codeField.setFieldLabel(getString(R.string.login_field_code))
        codeField.editText.hint = getString(R.string.login_code_hint)
        codeField.editText.inputType = InputType.TYPE_CLASS_NUMBER

        findViewById<View>(R.id.iv_close).setOnClickListener { finish() }
        sendButton.setOnClickListener { sendCode() }
        findViewById<View>(R.id.btn_login).setOnClickListener { login() }
        // Both agreement links open in WebViewActivity with the matching page title.
        findViewById<View>(R.id.tv_privacy_policy).setOnClickListener {
            WebViewActivity.start(this, "https://app.example/agreement/privacy", getString(R.string.privacy_policy_title))
        }
        findViewById<View>(R.id.tv_user_agreement).setOnClickListener {
            WebViewActivity.start(this, "https://app.example/agreement/user", getString(R.string.user_agreement_title))
        }
    }

    private fun toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    private fun sendCode() {
        // Trimmed, so input of only spaces counts as empty.
        val phone = phoneField.fieldValue.trim()
        if (phone.isEmpty()) {
            toast(getString(R.string.login_phone_hint))
            phoneField.focusField()
            return
        }
        // Disabled before the request so repeated taps cannot send several codes; only a failure
        // or the countdown's end enables it again.
        sendButton.isEnabled = false
        lifecycleScope.launch {
            callSafely { requireData(ChildRemoteDataSource.api.sendSmsCode(SmsCodePayload(phone))) }
                .onSuccess {
                    toast(getString(R.string.login_code_sent))
                    startCountdown()
                    codeField.focusField()
                }
                .onFailure {
                    sendButton.isEnabled = true
                    // Shows the failure's message, or an empty toast when it has none.
                    toast(it.message.orEmpty())
                }
        }
    }

    /** 重新发送前倒计时 60 秒 */
    private fun startCountdown() {
        countdown?.cancel()
        // Counts 60,000 ms down in 1,000 ms ticks.
        countdown = object : CountDownTimer(RESEND_SECONDS * 1000L, 1000L) {
            override fun onTick(left: Long) {
                // Rounds the remaining time up to whole seconds: 59,001 ms shows 60 and 58,999 ms
                // shows 59.
                sendButton.text = getString(R.string.login_countdown, ((left + 999) / 1000).toInt())
            }

            override fun onFinish() {
                sendButton.isEnabled = true
                // Restores the button text the countdown replaced.
                sendButton.setText(R.string.login_send_code)
            }
        }.start()
    }

    private fun login() {
        // The agreement check comes first, so with the box unticked nothing else is validated.
        if (!agreeBox.isChecked) {
            toast(getString(R.string.login_privacy_required))
            return
        }
        val phone = phoneField.fieldValue.trim()
        val code = codeField.fieldValue.trim()
        if (phone.isEmpty() || code.isEmpty()) {
            // When both are empty the phone hint is shown, as the phone is checked first.
            toast(getString(if (phone.isEmpty()) R.string.login_phone_hint else R.string.login_code_hint))
            return
        }
        lifecycleScope.launch {
            callSafely { requireData(ChildRemoteDataSource.api.login(LoginPayload(phone, code))) }
                .onSuccess {
                    // The session must be saved before finishing, because LoginFlow also requires
                    // isLoggedIn to be true before it runs its callbacks.
                    UserPrefs.saveSession(it.token, it.user.id, it.user.phone)
                    toast(getString(R.string.login_success_toast))
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                .onFailure { toast(it.message.orEmpty()) }
        }
    }

    override fun onDestroy() {
        // Stops the timer so its callbacks no longer touch this activity's views after it is gone.
        countdown?.cancel()
        super.onDestroy()
    }

    private companion object {
        const val RESEND_SECONDS = 60
    }
}
