package com.calvibex.schedule.data.remote

/**
 * Any Throwable becomes IllegalStateException with a friendly message, keeping the original as
 * cause.
 */
suspend fun <T> callSafely(block: suspend () -> T): Result<T> = runCatching {
    block()
}.fold(
    onSuccess = { Result.success(it) },
    onFailure = { Result.failure(IllegalStateException(ChildRemoteDataSource.friendlyMessage(it), it)) },
)
