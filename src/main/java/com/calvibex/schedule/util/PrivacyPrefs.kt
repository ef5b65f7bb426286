/*
 * The flag is stored as the string "true"; an absent key or any other value reads as not agreed.
 */
package com.calvibex.schedule.util

/** 隐私协议是否已同意；全局标记，退出登录后仍保留 */
object PrivacyPrefs {
    private const val KEY = "app_privacy_agreed"

    fun isAgreed(): Boolean = MMKVStore.getString(KEY) == "true"

    fun markAgreed() {
        MMKVStore.putString(KEY, "true")
    }
}
