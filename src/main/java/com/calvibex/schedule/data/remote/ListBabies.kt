/*
 * Fetches all babies in one API call and returns the list that requireData yields.
 */
package com.calvibex.schedule.data.remote

import com.calvibex.schedule.net.api.BabyDto
import com.calvibex.schedule.net.api.requireData

internal suspend fun listBabies(): List<BabyDto> =
    requireData(ChildRemoteDataSource.api.listBabies())
