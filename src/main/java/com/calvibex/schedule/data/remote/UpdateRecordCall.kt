/*
 * Sends a record update for one id and returns the record unwrapped by requireData.
 */
package com.calvibex.schedule.data.remote

import com.calvibex.schedule.net.api.RecordDto
import com.calvibex.schedule.net.api.RecordPayload
import com.calvibex.schedule.net.api.requireData

internal suspend fun ChildRemoteDataSource.updateRecordCall(id: String, body: RecordPayload): RecordDto =
    requireData(api.updateRecord(id, body))
