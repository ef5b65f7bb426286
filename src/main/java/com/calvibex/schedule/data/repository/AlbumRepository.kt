/*
 * Caches the current baby's photos and the user's album list in StateFlows, each loaded lazily
 * from user-scoped JSON and written back through savePhotos or saveAlbums after a successful
 * backend call. Photos reload whenever the current baby id differs from loadedBabyId, while albums
 * load once under the albumsSeeded flag and do not depend on the baby. Backup status is recomputed
 * each time the photo list changes. BabyRepository calls reloadForCurrentBaby on a switch, and
 * clear resets memory so the next read loads from storage again.
 */
package com.calvibex.schedule.data.repository

import android.content.ContentResolver
import android.net.Uri
import com.calvibex.schedule.data.model.AlbumCategory
import com.calvibex.schedule.data.model.PhotoItem
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.remote.ChildRemoteDataSource
import com.calvibex.schedule.data.remote.ImageUploader
import com.calvibex.schedule.data.remote.callSafely
import com.calvibex.schedule.data.remote.createAlbum as createAlbumRemote
import com.calvibex.schedule.data.remote.createPhoto
import com.calvibex.schedule.data.remote.deleteAlbum as deleteAlbumRemote
import com.calvibex.schedule.data.remote.deletePhoto as deletePhotoRemote
import com.calvibex.schedule.data.remote.listAlbums
import com.calvibex.schedule.data.remote.listPhotos
import com.calvibex.schedule.data.remote.updateAlbumCall
import com.calvibex.schedule.net.api.PhotoPayload
import com.calvibex.schedule.util.DateUtils
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 相册仓库：当前宝宝的照片（按宝宝落盘）与用户的相册分类，以及云端备份状态。
 */
object AlbumRepository {

    /** 已备份到云端的照片数、日记数，以及尚未备份的说明 */
    data class BackupStatus(
        val backedUpPhotos: Int = 0,
        val backedUpDiaries: Int = 0,
        val remainingText: String = "--"
    )

    private const val KEY_ALBUMS = "albums"
    /**
     * A blank baby id maps to photos_none, so photos saved while there is no current baby share
     * one bucket.
     */
    private fun photosKey(babyId: String) = "photos_${babyId.ifBlank { "none" }}"

    /**
     * null means photos were never loaded; an empty string is a real loaded state for "no current
     * baby".
     */
    private var loadedBabyId: String? = null
    /**
     * Albums belong to the user rather than the baby, so a baby switch never reloads them.
     */
    private var albumsSeeded = false

    private val _photos = MutableStateFlow<List<PhotoItem>>(emptyList())
    val photos: StateFlow<List<PhotoItem>> = _photos.asStateFlow()

    private val _albums = MutableStateFlow<List<AlbumCategory>>(emptyList())
    val albums: StateFlow<List<AlbumCategory>> = _albums.asStateFlow()

    private val _backup = MutableStateFlow(BackupStatus())
    val backup: StateFlow<BackupStatus> = _backup.asStateFlow()

    private fun ensureLoaded() {
        if (!albumsSeeded) {
            _albums.value = readUserJson(KEY_ALBUMS, object : TypeToken<List<AlbumCategory>>() {}.type, emptyList())
            albumsSeeded = true
        }
        val babyId = BabyRepository.currentId()
        // Skips the read when this baby is already loaded. For example, the first call with
        // currentId "" sets loadedBabyId to "" and reads photos_none, and later calls with ""
        // return here.
        if (loadedBabyId == babyId) return
        loadedBabyId = babyId
        _photos.value = readUserJson(photosKey(babyId), object : TypeToken<List<PhotoItem>>() {}.type, emptyList())
        // Runs after _photos is set, because backupStatus counts from the in-memory list.
        _backup.value = backupStatus()
    }

    internal fun reloadForCurrentBaby() = ensureLoaded()

    private fun allPhotos(): List<PhotoItem> {
        ensureLoaded()
        return _photos.value
    }

    /** 某年某月（1–12）拍的照片，新的在前 */
    fun photosInYearMonth(year: Int, month1to12: Int): List<PhotoItem> {
        val start = DateUtils.startOfYearMonth(year, month1to12)
        // The end is exclusive and equals the next month's start; month 12 rolls over to month 1
        // of year + 1.
        val end = if (month1to12 == 12) DateUtils.startOfYearMonth(year + 1, 1) else DateUtils.startOfYearMonth(year, month1to12 + 1)
        // A timestamp exactly at end belongs to the following month.
        return allPhotos().filter { it.timestamp in start until end }.sortedByDescending { it.timestamp }
    }

    fun allAlbums(): List<AlbumCategory> {
        ensureLoaded()
        return _albums.value
    }

    fun photoCount(): Int = allPhotos().size

    /** 照片有云端地址即已备份；日记写入后端即已备份 */
    fun backupStatus(): BackupStatus {
        // Reads _photos without calling ensureLoaded, so it reports whatever is already in memory.
        val photos = _photos.value
        // A blank remoteUrl means pending. For example, 5 photos with 2 blank urls give 3 backed
        // up and "2张待备份".
        val pending = photos.count { it.remoteUrl.isBlank() }
        return BackupStatus(
            backedUpPhotos = photos.size - pending,
            backedUpDiaries = RecordRepository.byType(RecordType.DIARY).size,
            remainingText = if (pending == 0) "全部已备份" else "${pending}张待备份"
        )
    }

    /** 从后端取回当前宝宝的照片与相册分类 */
    suspend fun refresh(): Result<Unit> {
        ensureLoaded()
        val babyId = BabyRepository.currentId()
        // babyId is captured before the call. With no current baby, only albums are fetched.
        // Photos are saved only if the same baby is still current afterwards, so one baby's list
        // never lands under another's key.
        return callSafely {
            (if (babyId.isEmpty()) emptyList() else listPhotos(babyId)) to listAlbums()
        }.map { (photos, albums) ->
            if (babyId == BabyRepository.currentId()) savePhotos(photos.map { it.toModel() })
            // Albums are saved even if the baby changed meanwhile, since they are user-wide.
            saveAlbums(albums.map { it.toModel() })
        }
    }

    /** 上传一张照片并记到当前宝宝名下 */
    suspend fun putPhoto(resolver: ContentResolver, uri: Uri, timestamp: Long = System.currentTimeMillis()): Result<PhotoItem> {
        val babyId = BabyRepository.currentId()
        // The upload must succeed before the photo entry is created; an upload failure is returned
        // as it is.
        val url = ImageUploader.upload(resolver, uri, babyId).getOrElse { return Result.failure(it) }
        // The photo is appended locally only from the backend's returned copy, after creation
        // succeeds.
        return callSafely { createPhoto(PhotoPayload(babyId, uri.toString(), url, timestamp, "")) }.map { dto ->
            dto.toModel().also { savePhotos(allPhotos() + it) }
        }
    }

    /**
     * The local list drops the photo only after the backend delete succeeds.
     */
    suspend fun deletePhoto(id: String): Result<Unit> = callSafely { deletePhotoRemote(id) }.map {
        savePhotos(allPhotos().filterNot { it.id == id })
    }

    /**
     * The name is trimmed before sending, and the server's album, with its id, is what gets
     * appended.
     */
    suspend fun createAlbum(name: String): Result<AlbumCategory> =
        callSafely { createAlbumRemote(AlbumCategory(name = name.trim()).toPayload()) }.map { dto ->
            dto.toModel().also { saveAlbums(allAlbums() + it) }
        }

    /**
     * Swaps in the server copy for the album with the same id; the other albums keep their order.
     */
    suspend fun updateAlbum(album: AlbumCategory): Result<AlbumCategory> =
        callSafely { ChildRemoteDataSource.updateAlbumCall(album.id, album.toPayload()) }.map { dto ->
            dto.toModel().also { saved -> saveAlbums(allAlbums().map { if (it.id == saved.id) saved else it }) }
        }

    /** 系统相册不可删除 */
    suspend fun deleteAlbum(album: AlbumCategory): Result<Unit> {
        // Fails locally without any network call.
        if (album.system) return Result.failure(IllegalStateException("系统相册不可删除"))
        return callSafely { deleteAlbumRemote(album.id) }.map { saveAlbums(allAlbums().filterNot { it.id == album.id }) }
    }

    private fun savePhotos(list: List<PhotoItem>) {
        _photos.value = list
        // Writes under loadedBabyId, not currentId, so the list goes back to the bucket it was
        // loaded from.
        writeUserJson(photosKey(loadedBabyId.orEmpty()), list)
        _backup.value = backupStatus()
    }

    private fun saveAlbums(list: List<AlbumCategory>) {
        _albums.value = list
        // Setting the flag stops a later ensureLoaded from overwriting this list with stored JSON.
        albumsSeeded = true
        writeUserJson(KEY_ALBUMS, list)
    }

    /**
     * Clears memory only; stored JSON is left in place, and the reset flags make the next read
     * reload from storage.
     */
    fun clear() {
        _photos.value = emptyList()
        _albums.value = emptyList()
        _backup.value = BackupStatus()
        loadedBabyId = null
        albumsSeeded = false
    }
}
