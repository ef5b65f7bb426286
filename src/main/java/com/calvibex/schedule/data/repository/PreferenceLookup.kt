/*
 * Thin boolean checks over the counts RecordRepository keeps for today, plus the fixed mood order
 * from Mood.ORDER.
 */
package com.calvibex.schedule.data.repository

import com.calvibex.schedule.data.model.Mood

/** 用户偏好与记录存在性查询 */
object PreferenceLookup {

    fun moods(): List<Mood> = Mood.ORDER

    fun hasAnyTodayRecord(): Boolean = RecordRepository.todayRecordCount() > 0

    fun hasTodayFeed(): Boolean = RecordRepository.todayFeedCount() > 0

    fun hasTodaySleep(): Boolean = RecordRepository.todaySleepMinutes() > 0f

}
