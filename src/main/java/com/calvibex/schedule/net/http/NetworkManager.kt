/*
 * Builds one lazily created OkHttp client and one Retrofit instance. A single interceptor
 * retargets every request at the current baseUrl, attaches the session token from UserPrefs and
 * turns HTTP 401 into AuthRequiredException. Retrofit itself is fixed at the default address, and
 * the real host comes only from the interceptor.
 */
package com.calvibex.schedule.net.http

import com.calvibex.schedule.net.api.AuthRequiredException
import com.calvibex.schedule.util.UserPrefs
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Retrofit + OkHttp + Gson 的网络层：后端地址、会话令牌与 401 处理 */
object NetworkManager {

    /** 默认连本机的后端 */
    const val DEFAULT_BASE_URL = "http://localhost:8080/"

    /** 令牌放在这个请求头里 */
    const val HEADER_AUTH = "Authorization"

    /**
     * 后端地址，以 / 结尾。每个请求发出前按当前值改写，所以服务建好后再改也会生效。
     */
    @Volatile
    var baseUrl: String = DEFAULT_BASE_URL

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(::intercept)
            .build()
    }

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(DEFAULT_BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun <T> createService(service: Class<T>): T = retrofit.create(service)

    /** 换成当前后端地址、带上令牌；HTTP 401 变成 AuthRequiredException */
    private fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Retrofit's base has a root path, so the request's whole path is appended after baseUrl's
        // path, and its query is copied unchanged. With a baseUrl ending in api/, a call to
        // babies/7 goes to api/babies/7 on baseUrl's host.
        val url = baseUrl.toHttpUrl().newBuilder()
            .addEncodedPathSegments(request.url.encodedPath.removePrefix("/"))
            .encodedQuery(request.url.encodedQuery)
            .build()
        val builder = request.newBuilder().url(url)
        val token = UserPrefs.token
        // An empty token sends no Authorization header at all.
        if (token.isNotEmpty()) builder.header(HEADER_AUTH, "Bearer $token")
        val response = chain.proceed(builder.build())
        if (response.code == 401) {
            // The response is closed before throwing so its connection is released. As an
            // IOException, the error can leave the interceptor.
            response.close()
            throw AuthRequiredException()
        }
        return response
    }
}
