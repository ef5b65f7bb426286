package com.calvibex.schedule.net.api

import java.io.IOException

/**
 * 后端统一返回：code 为 0 表示成功，data 是结果；失败时 message 是服务器给出的说明。
 */
data class ApiResponse<T>(
    val code: Int = CODE_OK,
    val message: String? = null,
    val data: T? = null
) {
    companion object {
        const val CODE_OK = 0
        /** 会话缺失或已过期 */
        const val CODE_AUTH_REQUIRED = 401
    }
}

/** 分页结果；页码从 1 开始，hasMore 为 false 时不再取下一页 */
data class PageDto<T>(
    val items: List<T> = emptyList(),
    val hasMore: Boolean = false
)

/** 服务器返回的业务错误，message 是服务器的说明 */
class ApiException(val code: Int, message: String) : RuntimeException(message)

/**
 * 需要重新登录：HTTP 401 或 code 401。继承 IOException，OkHttp 拦截器才能抛出它。
 */
class AuthRequiredException(message: String = DEFAULT_MESSAGE) : IOException(message) {
    companion object {
        const val DEFAULT_MESSAGE = "登录已失效，请重新登录"

        /** callSafely 会把失败包进 IllegalStateException，所以沿 cause 链查找 */
        fun isAuthRequired(t: Throwable): Boolean =
            generateSequence(t) { it.cause }.take(MAX_CAUSE_DEPTH).any { it is AuthRequiredException }

        private const val MAX_CAUSE_DEPTH = 16
    }
}

/** 失败时抛 AuthRequiredException 或 ApiException */
fun ApiResponse<*>.ensureOk() {
    when (code) {
        ApiResponse.CODE_OK -> Unit
        ApiResponse.CODE_AUTH_REQUIRED -> throw AuthRequiredException(message?.ifBlank { null } ?: AuthRequiredException.DEFAULT_MESSAGE)
        else -> throw ApiException(code, message?.ifBlank { null } ?: "请求失败（$code）")
    }
}

/**
 * 成功时返回 data。data 可为空的接口（删除等，声明为 ApiResponse<Any?>）空 data 不算失败；
 * 其余接口缺 data 时报错。
 */
inline fun <reified T> requireData(resp: ApiResponse<T>): T {
    resp.ensureOk()
    val data = resp.data
    if (data == null && null !is T) throw ApiException(resp.code, "服务器未返回数据")
    return data as T
}

/** 成功时返回这一页；服务器没给页（null）时返回 null，分页循环就此结束 */
fun <T> requirePage(resp: ApiResponse<PageDto<T>>): PageDto<T>? {
    resp.ensureOk()
    return resp.data
}
