/*
 * Filters baby records by category or by scene, narrows them with an optional case-insensitive
 * keyword, and flattens the result into a list of day headers, each followed by that day's
 * records. The search methods apply the category or scene filter first and then the keyword match,
 * so a keyword can only narrow an already filtered list. The object holds no state.
 */
package com.calvibex.schedule.data.repository

import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.RecordCategory
import com.calvibex.schedule.data.model.RecordListItem
import com.calvibex.schedule.data.model.RecordScene
import com.calvibex.schedule.util.DateUtils

object RecordGrouper {

    fun filterByCategory(source: List<BabyRecord>, category: RecordCategory): List<BabyRecord> {
        // An "all" category returns the source list itself, with no filtering.
        if (category.isAll) return source
        // FAVORITE is matched on each record's favorite flag rather than its category field.
        return if (category == RecordCategory.FAVORITE) {
            source.filter { it.favorite }
        } else {
            source.filter { it.category == category }
        }
    }

    fun filterByScene(
        source: List<BabyRecord>,
        scene: RecordScene,
        starOnly: Boolean = false,
    ): List<BabyRecord> {
        var list = source.filter { scene.matches(it) }
        if (starOnly) list = list.filter { it.favorite }
        return list
    }

    fun search(
        source: List<BabyRecord>,
        keyword: String,
        category: RecordCategory,
    ): List<BabyRecord> {
        val base = filterByCategory(source, category)
        return matchKeyword(base, keyword)
    }

    fun searchByScene(
        source: List<BabyRecord>,
        keyword: String,
        scene: RecordScene,
        starOnly: Boolean = false,
    ): List<BabyRecord> {
        val base = filterByScene(source, scene, starOnly)
        return matchKeyword(base, keyword)
    }

    private fun matchKeyword(source: List<BabyRecord>, keyword: String): List<BabyRecord> {
        // An empty or whitespace-only keyword leaves the list unchanged.
        if (keyword.isBlank()) return source
        // A record matches if the keyword occurs in its title, its content or any one of its tags,
        // ignoring case.
        return source.filter { r ->
            r.title.contains(keyword, ignoreCase = true) ||
                r.content.contains(keyword, ignoreCase = true) ||
                r.tags.any { it.contains(keyword, ignoreCase = true) }
        }
    }

    fun group(
        source: List<BabyRecord>,
        nowMs: Long = System.currentTimeMillis(),
    ): List<RecordListItem> {
        if (source.isEmpty()) return emptyList()
        // Sorting before groupBy puts the days in newest-first order, because groupBy keeps keys
        // in the order it first meets them.
        val grouped = source
            .sortedByDescending { it.timestamp }
            .groupBy { DateUtils.dayKey(it.timestamp) }

        // The initial capacity fits one header and one row per day, and the list grows when a day
        // has more records.
        val items = ArrayList<RecordListItem>(grouped.size * 2)
        grouped.forEach { (dayKey, dayRecords) ->
            val records = dayRecords.sortedByDescending { it.timestamp }
            items += RecordListItem.DateHeader(
                title = DateUtils.groupTitle(records.first().timestamp, nowMs),
                dayKey = dayKey,
                count = records.size,
            )
            records.forEach { record ->
                items += RecordListItem.RecordRow(
                    record = record,
                    typeLabel = "",
                )
            }
        }
        return items
    }
}
