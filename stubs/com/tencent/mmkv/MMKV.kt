// Stand-in for MMKV (com.tencent:mmkv): its native library does not load on the JVM, so this keeps
// the values in Android's SharedPreferences. It holds only the members the app calls.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {

    fun decodeString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun encode(key: String, value: String?): Boolean = prefs.edit().putString(key, value).commit()

    fun allKeys(): Array<String>? = prefs.all.keys.toTypedArray()

    fun removeValuesForKeys(keys: Array<String>) {
        prefs.edit().apply { keys.forEach { remove(it) } }.commit()
    }

    companion object {
        private var context: Context? = null
        private var default: MMKV? = null

        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext ?: context
            default = null
            return context.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = default ?: MMKV(
            checkNotNull(context) { "MMKV.initialize(context) was not called" }
                .getSharedPreferences("mmkv.default", Context.MODE_PRIVATE)
        ).also { default = it }
    }
}
