/*
 * Sends a baby update for one id and returns the baby unwrapped by requireData.
 */
package com.calvibex.schedule.data.remote

import com.calvibex.schedule.net.api.BabyDto
import com.calvibex.schedule.net.api.BabyPayload
import com.calvibex.schedule.net.api.requireData

internal suspend fun ChildRemoteDataSource.updateBabyCall(id: String, body: BabyPayload): BabyDto =
    requireData(api.updateBaby(id, body))
