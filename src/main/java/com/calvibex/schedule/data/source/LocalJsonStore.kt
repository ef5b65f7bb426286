/*
 * Stores primitive values as text in MMKV, under keys that carry either the global prefix or the
 * current user's prefix, and exposes one shared Gson instance.
 */
package com.calvibex.schedule.data.source

import com.calvibex.schedule.util.MMKVStore
import com.calvibex.schedule.util.UserPrefs
import com.google.gson.Gson

/** 以 JSON 文本存入 MMKV 的本地存储，分全局与当前用户两个作用域 */
object LocalJsonStore {

    enum class Scope { GLOBAL, USER }

    private val gson = Gson()

    fun gson(): Gson = gson

    /**
     * USER keys read UserPrefs.userId at call time, so the same key points at another user's slot
     * after the account changes.
     */
    fun fullKey(key: String, scope: Scope): String = when (scope) {
        Scope.GLOBAL -> StoreKeys.GLOBAL_PREFIX + key
        Scope.USER -> StoreKeys.userPrefix(UserPrefs.userId) + key
    }

    fun readBoolean(key: String, default: Boolean, scope: Scope): Boolean =
        MMKVStore.getString(fullKey(key, scope)).toBooleanStrictOrNull() ?: default

    fun writeBoolean(key: String, value: Boolean, scope: Scope) {
        MMKVStore.putString(fullKey(key, scope), value.toString())
    }

    fun readInt(key: String, default: Int, scope: Scope): Int =
        MMKVStore.getString(fullKey(key, scope)).toIntOrNull() ?: default

    fun writeInt(key: String, value: Int, scope: Scope) {
        MMKVStore.putString(fullKey(key, scope), value.toString())
    }

    /** 清除某个用户作用域下的全部数据 */
    fun clearUserScope(userId: String) {
        MMKVStore.removeByPrefix(StoreKeys.userPrefix(userId))
    }
}
