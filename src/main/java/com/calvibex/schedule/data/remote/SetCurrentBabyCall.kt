/*
 * Makes the given baby current through the API and returns requireData's result.
 */
package com.calvibex.schedule.data.remote

import com.calvibex.schedule.net.api.BabyDto
import com.calvibex.schedule.net.api.requireData

internal suspend fun ChildRemoteDataSource.setCurrentBabyCall(id: String): BabyDto =
    requireData(api.setCurrentBaby(id))
