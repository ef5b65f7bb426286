/*
 * Sends a delete for one baby id; any value requireData returns is dropped.
 */
package com.calvibex.schedule.data.remote

import com.calvibex.schedule.net.api.requireData

internal suspend fun deleteBaby(id: String) {
    requireData(ChildRemoteDataSource.api.deleteBaby(id))
}
