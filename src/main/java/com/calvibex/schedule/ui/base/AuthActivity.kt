/*
 * Base for activities that need a session: after creation it refreshes the subclass's sync scope,
 * and an expired session sends the user through LoginFlow and refreshes again once login succeeds.
 */
package com.calvibex.schedule.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.calvibex.schedule.data.repository.SyncCoordinator
import kotlinx.coroutines.launch

/** 需要登录态的页面：打开时与登录后刷新 [refreshScope]，并提供 requireLogin 与 onAuthRequired */
abstract class AuthActivity : AppCompatActivity() {

    /** 要刷新的范围；null 表示不刷新 */
    open val refreshScope: SyncCoordinator.SyncScope? = null

    /** 刷新成功后调用 */
    open fun onRefreshSuccess() {}

    /**
     * Built as a field so its result launcher is registered before the activity starts, as
     * registration requires.
     */
    private val loginFlow = LoginFlow(this, { this }) { refreshNow() }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        refreshNow()
    }

    private fun refreshNow() {
        val scope = refreshScope ?: return
        lifecycleScope.launch {
            // Only Done and AuthExpired lead anywhere; other outcomes are dropped silently.
            when (SyncCoordinator.refresh(scope)) {
                SyncCoordinator.Outcome.Done -> onRefreshSuccess()
                SyncCoordinator.Outcome.AuthExpired -> onAuthRequired { refreshNow() }
                else -> Unit
            }
        }
    }

    fun requireLogin(action: () -> Unit) = loginFlow.requireLogin(action)

    fun onAuthRequired(retry: () -> Unit) = loginFlow.onAuthRequired(retry)
}
