/*
 * Gathers every special record of one type by walking pages of 200 from page 1 until a page
 * reports no more or comes back null.
 */
package com.calvibex.schedule.data.remote

import com.calvibex.schedule.net.api.SpecialRecordDto
import com.calvibex.schedule.net.api.requirePage

internal suspend fun ChildRemoteDataSource.listSpecialRecordsCall(type: String): List<SpecialRecordDto> {
    val result = mutableListOf<SpecialRecordDto>()
    var page = 1
    while (true) {
        val p = requirePage(api.listSpecialRecords(type = type, page = page, pageSize = 200)) ?: break
        result += p.items
        if (!p.hasMore) break
        page++
    }
    return result
}
