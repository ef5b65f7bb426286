/*
 * Sends a delete for one photo id; any value requireData returns is dropped.
 */
package com.calvibex.schedule.data.remote

import com.calvibex.schedule.net.api.requireData

internal suspend fun deletePhoto(id: String) {
    requireData(ChildRemoteDataSource.api.deletePhoto(id))
}
