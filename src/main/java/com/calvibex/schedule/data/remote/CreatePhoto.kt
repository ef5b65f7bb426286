/*
 * Passes a PhotoPayload to the api's createPhoto call and returns the PhotoDto that requireData
 * yields.
 */
package com.calvibex.schedule.data.remote

import com.calvibex.schedule.net.api.PhotoDto
import com.calvibex.schedule.net.api.PhotoPayload
import com.calvibex.schedule.net.api.requireData

suspend fun createPhoto(body: PhotoPayload): PhotoDto = requireData(ChildRemoteDataSource.api.createPhoto(body))
