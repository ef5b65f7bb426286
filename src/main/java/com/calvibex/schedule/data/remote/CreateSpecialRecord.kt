/*
 * Passes a SpecialRecordPayload to the api's createSpecialRecord call and returns, unchanged, the
 * SpecialRecordDto that requireData yields.
 */
package com.calvibex.schedule.data.remote

import com.calvibex.schedule.net.api.SpecialRecordDto
import com.calvibex.schedule.net.api.SpecialRecordPayload
import com.calvibex.schedule.net.api.requireData

suspend fun createSpecialRecord(body: SpecialRecordPayload): SpecialRecordDto =
    requireData(ChildRemoteDataSource.api.createSpecialRecord(body))
