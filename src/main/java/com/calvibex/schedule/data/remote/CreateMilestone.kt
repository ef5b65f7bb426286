/*
 * Passes a MilestonePayload to the api's createMilestone call and returns the MilestoneDto that
 * requireData yields.
 */
package com.calvibex.schedule.data.remote

import com.calvibex.schedule.net.api.MilestoneDto
import com.calvibex.schedule.net.api.MilestonePayload
import com.calvibex.schedule.net.api.requireData

suspend fun createMilestone(body: MilestonePayload): MilestoneDto =
    requireData(ChildRemoteDataSource.api.createMilestone(body))
