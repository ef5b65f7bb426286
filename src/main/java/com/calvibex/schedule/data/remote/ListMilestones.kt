/*
 * Fetches one baby's milestones in a single call with no paging, unlike listPhotos, and returns
 * the list that requireData yields.
 */
package com.calvibex.schedule.data.remote

import com.calvibex.schedule.net.api.MilestoneDto
import com.calvibex.schedule.net.api.requireData

internal suspend fun listMilestones(babyId: String): List<MilestoneDto> =
    requireData(ChildRemoteDataSource.api.listMilestones(babyId))
