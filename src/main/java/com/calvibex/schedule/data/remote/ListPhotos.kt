package com.calvibex.schedule.data.remote

import com.calvibex.schedule.net.api.PhotoDto
import com.calvibex.schedule.net.api.requirePage

// Fetches every page of photos until the server reports no more or returns no page.
internal suspend fun listPhotos(babyId: String): List<PhotoDto> {
    val out = ArrayList<PhotoDto>()
    // Pages are 1-based: 450 photos at 200 each span pages 1 to 3.
    var page = 1
    while (true) {
        // A null page stops fetching; items from earlier pages are kept.
        val part = requirePage(
            ChildRemoteDataSource.api.listPhotos(
                babyId = babyId,
                page = page,
                pageSize = 200,
            ),
        ) ?: break
        out += part.items
        if (!part.hasMore) break
        page += 1
    }
    return out
}
