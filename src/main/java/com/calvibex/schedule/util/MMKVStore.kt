/*
 * Wraps the default MMKV instance for string reads, string writes and deletion by key prefix. init
 * must run before any other call, because kv fetches the default instance on every access.
 */
package com.calvibex.schedule.util

import android.content.Context
import com.tencent.mmkv.MMKV

/** MMKV 的薄封装：字符串读写与按前缀删除 */
object MMKVStore {

    fun init(context: Context) {
        MMKV.initialize(context)
    }

    private val kv: MMKV get() = MMKV.defaultMMKV()

    /** 不存在时返回空串 */
    fun getString(key: String): String = kv.decodeString(key, "").orEmpty()

    fun putString(key: String, value: String) {
        kv.encode(key, value)
    }

    fun removeByPrefix(prefix: String) {
        // Matching keys are collected first and removed in one batch. A null key list or no match
        // removes nothing.
        val keys = kv.allKeys()?.filter { it.startsWith(prefix) }.orEmpty()
        if (keys.isNotEmpty()) kv.removeValuesForKeys(keys.toTypedArray())
    }
}
