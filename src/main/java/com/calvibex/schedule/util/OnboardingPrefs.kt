/*
 * The flag is stored as the string "true"; an absent key or any other value reads as not
 * completed.
 */
package com.calvibex.schedule.util

/** 引导页是否已完成；全局标记，退出登录后仍保留 */
object OnboardingPrefs {
    private const val KEY = "app_onboarding_completed"

    fun isCompleted(): Boolean = MMKVStore.getString(KEY) == "true"

    fun markCompleted() {
        MMKVStore.putString(KEY, "true")
    }
}
