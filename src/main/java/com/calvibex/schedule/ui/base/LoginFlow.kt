/*
 * Runs one login round trip for a page: it remembers a single pending action, opens LoginActivity
 * through an activity-result launcher, and on an OK result with a saved session calls the page's
 * onLoggedIn callback and then the action. onAuthRequired wipes the session and local state before
 * starting the same round trip.
 */
package com.calvibex.schedule.ui.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import com.calvibex.schedule.R
import com.calvibex.schedule.data.repository.LocalDataCleaner
import com.calvibex.schedule.data.repository.SyncCoordinator
import com.calvibex.schedule.ui.login.AuthGuard
import com.calvibex.schedule.ui.login.LoginActivity
import com.calvibex.schedule.util.UserPrefs

/**
 * 页面共用的登录流程：打开登录页，登录成功后先通知页面，再执行等待中的动作。
 * 须在页面创建时构造（它登记了登录页的返回结果）。
 */
internal class LoginFlow(
    caller: ActivityResultCaller,
    private val context: () -> Context,
    private val onLoggedIn: () -> Unit
) {
    /**
     * Only one action is held; a second launch before the result replaces the first.
     */
    private var pending: (() -> Unit)? = null

    private val launcher = caller.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val action = pending
        // Cleared before the check, so a cancelled or failed login drops the action instead of
        // running it after some later login.
        pending = null
        if (result.resultCode == Activity.RESULT_OK && AuthGuard.isLoggedIn()) {
            onLoggedIn()
            action?.invoke()
        }
    }

    fun launch(then: (() -> Unit)? = null) {
        pending = then
        launcher.launch(Intent(context(), LoginActivity::class.java))
    }

    /** 已登录就马上执行；否则先登录，成功后再执行 */
    fun requireLogin(action: () -> Unit) {
        if (AuthGuard.isLoggedIn()) action() else launch(action)
    }

    /** 后端拒绝了会话：清掉它、提示、去登录，成功后重试 */
    fun onAuthRequired(retry: () -> Unit) {
        // The session goes first, so a collector that reads again at once loads no old user's data back.
        UserPrefs.clear()
        LocalDataCleaner.clearAll(clearDisk = false)
        SyncCoordinator.resetState()
        Toast.makeText(context(), R.string.auth_expired_toast, Toast.LENGTH_SHORT).show()
        launch(retry)
    }
}
