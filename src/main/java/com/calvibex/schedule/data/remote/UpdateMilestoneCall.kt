/*
 * Sends a milestone update for one id and returns the milestone unwrapped from the response by
 * requireData.
 */
package com.calvibex.schedule.data.remote

import com.calvibex.schedule.net.api.MilestoneDto
import com.calvibex.schedule.net.api.MilestonePayload
import com.calvibex.schedule.net.api.requireData

internal suspend fun ChildRemoteDataSource.updateMilestoneCall(id: String, body: MilestonePayload): MilestoneDto =
    requireData(api.updateMilestone(id, body))
