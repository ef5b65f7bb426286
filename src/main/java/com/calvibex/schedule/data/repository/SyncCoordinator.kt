/*
 * Runs a per-screen sync on the IO dispatcher. It checks login, runs a once-per-login bootstrap
 * that replaces the baby list, then runs the repository refreshes the scope's screen needs. Each
 * scope has its own Mutex, so repeated calls for one scope queue behind each other, while
 * different scopes may run side by side; HOME and ALBUM can both refresh records at once. The
 * bootstrap sits behind a second Mutex and a volatile flag that resetState clears. The first
 * error, from the bootstrap or from the refreshes in list order, decides the Outcome.
 */
package com.calvibex.schedule.data.repository

import com.calvibex.schedule.data.remote.ChildRemoteDataSource
import com.calvibex.schedule.data.remote.callSafely
import com.calvibex.schedule.data.remote.fetchBootstrap
import com.calvibex.schedule.net.api.AuthRequiredException
import com.calvibex.schedule.util.UserPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * 按页面范围从后端同步数据到各仓库。未登录时不发请求；登录后先取一次 bootstrap（用户、宝宝、当前宝宝），
 * 再取该范围页面展示的数据。同一范围同一时间只跑一次同步。
 */
object SyncCoordinator {

    enum class SyncScope { HOME, RECORD, GROWTH, ALBUM, SPECIAL, MILESTONE, BABY, MINE }

    /** 一次同步的结果 */
    sealed class Outcome {
        object Done : Outcome()
        object NotLoggedIn : Outcome()
        /** 后端拒绝了会话（缺失或过期） */
        object AuthExpired : Outcome()
        data class Error(val message: String) : Outcome()
    }

    private val locks = SyncScope.values().associateWith { Mutex() }
    private val bootstrapLock = Mutex()
    @Volatile private var bootstrapped = false

    suspend fun refresh(scope: SyncScope): Outcome {
        if (!UserPrefs.isLoggedIn()) return Outcome.NotLoggedIn
        // 整个同步在 IO 线程上进行，锁的获取与释放都不依赖调用方的线程
        return withContext(Dispatchers.IO) { refreshLocked(scope) }
    }

    private suspend fun refreshLocked(scope: SyncScope): Outcome =
        locks.getValue(scope).withLock {
            // A bootstrap failure skips fetch entirely. Otherwise every refresh of the scope runs,
            // and the first failure in list order is kept. For GROWTH, a failing milestone refresh
            // wins over a later failing special refresh, so an auth error there yields AuthExpired
            // even if the special refresh failed differently.
            val failure = ensureBootstrap() ?: fetch(scope).firstNotNullOfOrNull { it.exceptionOrNull() }
            when {
                failure == null -> Outcome.Done
                AuthRequiredException.isAuthRequired(failure) -> Outcome.AuthExpired
                else -> Outcome.Error(failure.message ?: ChildRemoteDataSource.friendlyMessage(failure))
            }
        }

    /** 每次登录只取一次；失败时返回异常，下次再试 */
    private suspend fun ensureBootstrap(): Throwable? = bootstrapLock.withLock {
        // Checked under bootstrapLock, so concurrent scopes wait for one bootstrap instead of each
        // fetching it. A failure leaves the flag false for the next attempt.
        if (bootstrapped) return null
        callSafely { fetchBootstrap() }.fold(
            onSuccess = { dto ->
                BabyRepository.replaceAll(dto.babies.map { it.toModel() })
                bootstrapped = true
                null
            },
            onFailure = { it }
        )
    }

    private suspend fun fetch(scope: SyncScope): List<Result<Unit>> = when (scope) {
        SyncScope.HOME, SyncScope.RECORD -> listOf(RecordRepository.refresh())
        SyncScope.GROWTH -> listOf(RecordRepository.refresh(), MilestoneRepository.refresh(), SpecialRepository.refresh())
        SyncScope.ALBUM -> listOf(AlbumRepository.refresh(), RecordRepository.refresh())
        SyncScope.SPECIAL -> listOf(SpecialRepository.refresh())
        SyncScope.MILESTONE -> listOf(MilestoneRepository.refresh(), RecordRepository.refresh())
        SyncScope.BABY -> listOf(BabyRepository.refresh())
        SyncScope.MINE -> listOf(BabyRepository.refresh(), RecordRepository.refresh(), AlbumRepository.refresh(), SpecialRepository.refresh())
    }

    /** 退出登录：忘掉已取过的 bootstrap */
    fun resetState() {
        bootstrapped = false
    }
}
