/*
 * Answers whether a session exists by asking UserPrefs; holds no state.
 */
package com.calvibex.schedule.ui.login

import com.calvibex.schedule.util.UserPrefs

/** 是否已登录；与 UserPrefs 的会话一致 */
object AuthGuard {
    fun isLoggedIn(): Boolean = UserPrefs.isLoggedIn()
}
