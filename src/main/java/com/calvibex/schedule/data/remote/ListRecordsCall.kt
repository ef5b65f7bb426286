/*
 * Collects all records for one baby, type, category and optional favorite filter by requesting
 * pages of 200 from page 1 upward and appending each page's items in order.
 */
package com.calvibex.schedule.data.remote

import com.calvibex.schedule.net.api.RecordDto
import com.calvibex.schedule.net.api.requirePage

internal suspend fun ChildRemoteDataSource.listRecordsCall(
    babyId: String,
    type: String,
    category: String,
    favorite: Boolean?,
): List<RecordDto> {
    val result = mutableListOf<RecordDto>()
    var page = 1
    while (true) {
        // A null page stops paging; items from earlier pages are still returned.
        val p = requirePage(
            api.listRecords(
                babyId = babyId,
                type = type,
                category = category,
                favorite = favorite,
                page = page,
                pageSize = 200,
            ),
        ) ?: break
        result += p.items
        if (!p.hasMore) break
        page++
    }
    return result
}
