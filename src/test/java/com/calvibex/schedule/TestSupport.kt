package com.calvibex.schedule

import java.util.Calendar

/** Makes a lazily loaded repository object read its stored values again, as after a restart. */
fun reload(repository: Any) {
    repository.javaClass.getDeclaredField("seeded").apply { isAccessible = true }.setBoolean(repository, false)
}

/** Local time in ms for the given date and time. */
fun at(year: Int, month: Int, day: Int, hour: Int = 0, minute: Int = 0): Long =
    Calendar.getInstance().apply { clear(); set(year, month - 1, day, hour, minute) }.timeInMillis
