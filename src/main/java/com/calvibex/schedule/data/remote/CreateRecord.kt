/*
 * Passes a RecordPayload to the api's createRecord call and returns the RecordDto that requireData
 * yields.
 */
package com.calvibex.schedule.data.remote

import com.calvibex.schedule.net.api.RecordDto
import com.calvibex.schedule.net.api.RecordPayload
import com.calvibex.schedule.net.api.requireData

suspend fun createRecord(body: RecordPayload): RecordDto = requireData(ChildRemoteDataSource.api.createRecord(body))
