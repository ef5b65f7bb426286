/*
 * Keeps the user's baby list in a StateFlow that is loaded once from user JSON. Every write goes
 * to the backend first and then through replaceAll, which swaps the list, persists it and, if the
 * current id changed, tells the record, milestone and album repositories to reload. The current
 * baby is the first profile flagged isCurrent. The age helpers derive from that baby's birth time
 * and return empty or zero when no baby is current.
 */
package com.calvibex.schedule.data.repository

import com.calvibex.schedule.data.model.BabyProfile
import com.calvibex.schedule.data.remote.ChildRemoteDataSource
import com.calvibex.schedule.data.remote.callSafely
import com.calvibex.schedule.data.remote.createBaby
import com.calvibex.schedule.data.remote.deleteBaby
import com.calvibex.schedule.data.remote.listBabies
import com.calvibex.schedule.data.remote.setCurrentBabyCall
import com.calvibex.schedule.data.remote.updateBabyCall
import com.calvibex.schedule.util.DateUtils
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 宝宝档案仓库：当前用户的全部宝宝，isCurrent 标出当前宝宝。
 * 写操作先经后端，成功后再更新内存与本地。
 */
object BabyRepository {

    private const val KEY = "babies"

    private var seeded = false

    private val _babies = MutableStateFlow<List<BabyProfile>>(emptyList())
    val babies: StateFlow<List<BabyProfile>> = _babies.asStateFlow()

    private fun ensureLoaded() {
        if (seeded) return
        _babies.value = readUserJson(KEY, object : TypeToken<List<BabyProfile>>() {}.type, emptyList())
        seeded = true
    }

    fun all(): List<BabyProfile> {
        ensureLoaded()
        return _babies.value
    }

    fun current(): BabyProfile? = all().firstOrNull { it.isCurrent }

    /** 没有当前宝宝时为空串 */
    fun currentId(): String = current()?.id.orEmpty()

    fun currentAgeText(now: Long): String = current()?.let { DateUtils.ageText(it.birthTimeMs, now) }.orEmpty()

    fun currentBirthDays(now: Long): Int = current()?.let { DateUtils.daysSinceBirth(it.birthTimeMs, now) } ?: 0

    fun currentAgeMonths(now: Long): Int = current()?.let {
        val (years, months) = DateUtils.ageInYearsMonths(it.birthTimeMs, now)
        // Total whole months of age; for example, 1 year 3 months gives 15.
        years * 12 + months
    } ?: 0

    fun findById(id: String): BabyProfile? = all().firstOrNull { it.id == id }

    suspend fun add(profile: BabyProfile): Result<BabyProfile> =
        callSafely { createBaby(profile.toPayload()) }.map { dto ->
            val added = dto.toModel()
            // 第一个宝宝由后端设为当前宝宝
            val others = all().filterNot { it.id == added.id }
                .map { if (added.isCurrent) it.copy(isCurrent = false) else it }
            // If the new baby comes back current, the older profiles lose the flag. An entry with
            // the same id is replaced rather than duplicated.
            replaceAll(others + added)
            added
        }

    suspend fun update(profile: BabyProfile): Result<BabyProfile> =
        callSafely { ChildRemoteDataSource.updateBabyCall(profile.id, profile.toPayload()) }.map { dto ->
            val updated = dto.toModel().copy(isCurrent = profile.id == currentId())
            replaceAll(all().map { if (it.id == updated.id) updated else it })
            updated
        }

    /** 删除后由后端决定新的当前宝宝，随后按它重新取回列表 */
    suspend fun delete(id: String): Result<Unit> = callSafely {
        deleteBaby(id)
        // Refetches the whole list after deleting, because the server may have picked a new
        // current baby; if either call fails, the local list stays as it was.
        listBabies()
    }.map { list -> replaceAll(list.map { it.toModel() }) }

    suspend fun switchTo(id: String): Result<BabyProfile> =
        callSafely { ChildRemoteDataSource.setCurrentBabyCall(id) }.map { dto ->
            replaceAll(all().map { it.copy(isCurrent = it.id == dto.id) })
            dto.toModel().copy(isCurrent = true)
        }

    /** 从后端取回全部宝宝 */
    internal suspend fun refresh(): Result<Unit> = callSafely { listBabies() }.map { list ->
        replaceAll(list.map { it.toModel() })
    }

    /** 整体替换并落盘；当前宝宝变了时，按宝宝存放的数据跟着切换 */
    internal fun replaceAll(list: List<BabyProfile>) {
        // The old current id is kept so the reload cascade runs only on a real switch; editing a
        // nickname, for example, leaves it unchanged.
        val before = currentId()
        _babies.value = list
        seeded = true
        writeUserJson(KEY, list)
        // Runs after the new list is set, because each repository's ensureLoaded reads currentId
        // from here.
        if (currentId() != before) {
            RecordRepository.reloadForCurrentBaby()
            MilestoneRepository.reloadForCurrentBaby()
            AlbumRepository.reloadForCurrentBaby()
        }
    }

    /**
     * Clears memory only; with seeded false, the next all() reads storage again.
     */
    fun clear() {
        _babies.value = emptyList()
        seeded = false
    }
}
