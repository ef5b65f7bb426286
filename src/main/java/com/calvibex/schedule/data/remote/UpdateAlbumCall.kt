/*
 * Sends an album update for one id and returns the album unwrapped by requireData.
 */
package com.calvibex.schedule.data.remote

import com.calvibex.schedule.net.api.AlbumDto
import com.calvibex.schedule.net.api.AlbumPayload
import com.calvibex.schedule.net.api.requireData

internal suspend fun ChildRemoteDataSource.updateAlbumCall(id: String, body: AlbumPayload): AlbumDto =
    requireData(api.updateAlbum(id, body))
