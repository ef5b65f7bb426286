/*
 * Uploads a picked image by reading the Uri's bytes on the IO dispatcher, sending them as a
 * multipart "file" part with the baby id, and returning the url from the response data. Read
 * failures surface as IllegalStateException.
 */
package com.calvibex.schedule.data.remote

import android.content.ContentResolver
import android.net.Uri
import com.calvibex.schedule.net.api.requireData
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/** 把选中的图片传到后端 */
object ImageUploader {

    /**
     * 读出 uri 的内容并上传，成功时返回可直接加载的地址；失败经 callSafely 包装。
     */
    suspend fun upload(resolver: ContentResolver, uri: Uri, babyId: String?): Result<String> = callSafely {
        val bytes = withContext(Dispatchers.IO) { read(resolver, uri) }
        // Uses image/jpeg when the resolver reports no MIME type.
        val mime = resolver.getType(uri) ?: "image/jpeg"
        // Keeps the text after the last '/' of the last path segment; a null or blank result
        // becomes image.jpg.
        val name = uri.lastPathSegment?.substringAfterLast('/')?.ifBlank { null } ?: "image.jpg"
        val part = MultipartBody.Part.createFormData("file", name, bytes.toRequestBody(mime.toMediaTypeOrNull()))
        requireData(ChildRemoteDataSource.api.uploadImage(part, babyId)).url
    }

    /** 读不出的图片不算网络错误 */
    private fun read(resolver: ContentResolver, uri: Uri): ByteArray = try {
        // A null stream also ends in IllegalStateException through the elvis below.
        resolver.openInputStream(uri)?.use { it.readBytes() }
    } catch (e: IOException) {
        throw IllegalStateException(UNREADABLE, e)
    } ?: throw IllegalStateException(UNREADABLE)

    private const val UNREADABLE = "无法读取图片"
}
