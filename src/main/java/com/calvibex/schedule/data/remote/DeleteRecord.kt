/*
 * Sends a delete for one record id; any value requireData returns is dropped.
 */
package com.calvibex.schedule.data.remote

import com.calvibex.schedule.net.api.requireData

internal suspend fun deleteRecord(id: String) {
    requireData(ChildRemoteDataSource.api.deleteRecord(id))
}
