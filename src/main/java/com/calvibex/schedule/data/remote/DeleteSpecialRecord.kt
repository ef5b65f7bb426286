/*
 * Sends a delete for one special record id; any value requireData returns is dropped.
 */
package com.calvibex.schedule.data.remote

import com.calvibex.schedule.net.api.requireData

internal suspend fun deleteSpecialRecord(id: String) {
    requireData(ChildRemoteDataSource.api.deleteSpecialRecord(id))
}
