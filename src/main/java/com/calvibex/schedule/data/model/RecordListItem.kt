/*
 * List rows: either a date header with day key and record count, or one record with its type
 * label.
 */
package com.calvibex.schedule.data.model

sealed class RecordListItem {
    data class DateHeader(
        val title: String,
        val dayKey: String,
        val count: Int
    ) : RecordListItem()

    data class RecordRow(
        val record: BabyRecord,
        val typeLabel: String
    ) : RecordListItem()
}
