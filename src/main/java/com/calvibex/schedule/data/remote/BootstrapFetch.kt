/*
 * Fetches the bootstrap data through the api's bootstrap call and returns the BootstrapDto that
 * requireData yields.
 */
package com.calvibex.schedule.data.remote

import com.calvibex.schedule.net.api.BootstrapDto
import com.calvibex.schedule.net.api.requireData

suspend fun fetchBootstrap(): BootstrapDto = requireData(ChildRemoteDataSource.api.bootstrap())
