/*
 * Fetches all albums in one API call and returns the list that requireData yields.
 */
package com.calvibex.schedule.data.remote

import com.calvibex.schedule.net.api.AlbumDto
import com.calvibex.schedule.net.api.requireData

internal suspend fun listAlbums(): List<AlbumDto> =
    requireData(ChildRemoteDataSource.api.listAlbums())
