/*
 * Sends a special record update for one id and returns the special record unwrapped by
 * requireData.
 */
package com.calvibex.schedule.data.remote

import com.calvibex.schedule.net.api.SpecialRecordDto
import com.calvibex.schedule.net.api.SpecialRecordPayload
import com.calvibex.schedule.net.api.requireData

internal suspend fun ChildRemoteDataSource.updateSpecialRecordCall(id: String, body: SpecialRecordPayload): SpecialRecordDto =
    requireData(api.updateSpecialRecord(id, body))
