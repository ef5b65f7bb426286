/*
 * Application subclass that initialises MMKVStore with the application when the process starts.
 */
package com.calvibex.schedule

import android.app.Application
import com.calvibex.schedule.util.MMKVStore

class BabyScheduleApp : Application() {
    override fun onCreate() {
        super.onCreate()
        MMKVStore.init(this)
    }
}
