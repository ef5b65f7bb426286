/*
 * Passes an AlbumPayload to the api's createAlbum call and returns the AlbumDto that requireData
 * yields.
 */
package com.calvibex.schedule.data.remote

import com.calvibex.schedule.net.api.AlbumDto
import com.calvibex.schedule.net.api.AlbumPayload
import com.calvibex.schedule.net.api.requireData

suspend fun createAlbum(body: AlbumPayload): AlbumDto = requireData(ChildRemoteDataSource.api.createAlbum(body))
