/*
 * Calls the api's deleteAlbum with the id and discards whatever requireData returns.
 */
package com.calvibex.schedule.data.remote

import com.calvibex.schedule.net.api.requireData

suspend fun deleteAlbum(id: String) {
    requireData(ChildRemoteDataSource.api.deleteAlbum(id))
}
