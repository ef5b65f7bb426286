/*
 * Passes a BabyPayload to the api's createBaby call, returning the BabyDto that requireData
 * yields.
 */
package com.calvibex.schedule.data.remote

import com.calvibex.schedule.net.api.BabyDto
import com.calvibex.schedule.net.api.BabyPayload
import com.calvibex.schedule.net.api.requireData

suspend fun createBaby(body: BabyPayload): BabyDto = requireData(ChildRemoteDataSource.api.createBaby(body))
