/*
 * Keeps the login session in MMKVStore: each getter reads its key on every access, and a session
 * counts as logged in whenever the stored token is non-empty.
 */
package com.calvibex.schedule.util

/** 登录会话：令牌、用户 id 与手机号 */
object UserPrefs {

    private const val KEY_TOKEN = "session_token"
    private const val KEY_USER_ID = "session_user_id"
    private const val KEY_PHONE = "session_phone"

    val token: String get() = MMKVStore.getString(KEY_TOKEN)
    val userId: String get() = MMKVStore.getString(KEY_USER_ID)
    val userPhone: String get() = MMKVStore.getString(KEY_PHONE)

    fun isLoggedIn(): Boolean = token.isNotEmpty()

    fun saveSession(token: String, userId: String, phone: String) {
        MMKVStore.putString(KEY_TOKEN, token)
        MMKVStore.putString(KEY_USER_ID, userId)
        MMKVStore.putString(KEY_PHONE, phone)
    }

    fun clear() {
        // Removes by the shared prefix, so any other key that starts with "session_" is removed
        // too.
        MMKVStore.removeByPrefix("session_")
    }

    /** 13812345678 → 138****5678 */
    fun maskPhone(phone: String): String =
        if (phone.length >= 7) phone.take(3) + "****" + phone.takeLast(4) else phone
}
