/*
 * Sends a delete for one milestone id; any value requireData returns is dropped.
 */
package com.calvibex.schedule.data.remote

import com.calvibex.schedule.net.api.requireData

internal suspend fun deleteMilestone(id: String) {
    requireData(ChildRemoteDataSource.api.deleteMilestone(id))
}
