/*
 * Holds one lazily built API service shared by the package's remote calls, and turns any failure
 * into a user-facing message.
 */
package com.calvibex.schedule.data.remote

import com.calvibex.schedule.net.api.ApiException
import com.calvibex.schedule.net.api.AuthRequiredException
import com.calvibex.schedule.net.api.ChildApiService
import java.io.IOException
import java.io.InterruptedIOException
import retrofit2.HttpException

/**
 * 后端数据源：各个远程调用（本包的顶层函数）都经过这里的 api。
 */
object ChildRemoteDataSource {

    val api: ChildApiService by lazy { createChildApiService() }

    /** 给用户看的失败说明 */
    fun friendlyMessage(t: Throwable): String = when {
        AuthRequiredException.isAuthRequired(t) -> AuthRequiredException.DEFAULT_MESSAGE
        t is ApiException -> t.message.orEmpty()
        // InterruptedIOException is a subclass of IOException, so this branch must stay above the
        // next one or timeouts get the connection-failure text.
        t is InterruptedIOException -> "网络超时，请稍后重试"
        t is IOException -> "网络连接失败，请检查网络"
        t is HttpException -> "服务器出错（${t.code()}），请稍后重试"
        else -> t.message ?: "操作失败，请稍后重试"
    }
}
