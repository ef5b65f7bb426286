package com.calvibex.schedule.data.source

/**
 * MMKV 键前缀。全局业务数据以 "bs_" 开头（clearAllBusinessData 清除），
 * 每个用户的数据在自己的前缀下（退出登录时 clearUserScope 清除）。
 */
object StoreKeys {
    const val GLOBAL_PREFIX = "bs_"

    fun userPrefix(userId: String): String = "user_${userId.ifBlank { "guest" }}_"
}
