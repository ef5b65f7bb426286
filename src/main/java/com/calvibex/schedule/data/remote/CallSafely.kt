package com.calvibex.schedule.data.remote

import kotlin.coroutines.cancellation.CancellationException

/**
 * Any Throwable becomes IllegalStateException with a friendly message, keeping the original as
 * cause. A cancellation is thrown on, so the cancelled caller stops instead of seeing a failure.
 */
suspend fun <T> callSafely(block: suspend () -> T): Result<T> = runCatching {
    block()
}.fold(
    onSuccess = { Result.success(it) },
    onFailure = {
        if (it is CancellationException) throw it
        Result.failure(IllegalStateException(ChildRemoteDataSource.friendlyMessage(it), it))
    },
)
