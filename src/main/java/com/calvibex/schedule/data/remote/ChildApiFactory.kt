/*
 * Builds a ChildApiService by handing its Java class to NetworkManager.createService.
 */
package com.calvibex.schedule.data.remote

import com.calvibex.schedule.net.api.ChildApiService
import com.calvibex.schedule.net.http.NetworkManager

fun createChildApiService(): ChildApiService {
    return NetworkManager.createService(ChildApiService::class.java)
}
