/*
 * Models one baby record. Each new instance gets a random UUID and the current time unless they
 * are given, and its category follows the type unless set. Helpers read metrics by key and fall
 * back to a label for blank titles.
 */
package com.calvibex.schedule.data.model

import java.util.UUID

/**
 * 一条宝宝记录。category 是记录自己的字段，默认取类型的分类（成就、成绩记录可为任意类型）。
 */
data class BabyRecord(
    val id: String = UUID.randomUUID().toString(),
    val type: RecordType = RecordType.DIARY,
    val category: RecordCategory = type.category,
    val timestamp: Long = System.currentTimeMillis(),
    val title: String = "",
    val content: String = "",
    val tags: List<String> = emptyList(),
    val favorite: Boolean = false,
    val mood: Mood? = null,
    val mediaPaths: List<String> = emptyList(),
    val metrics: Map<String, Float> = emptyMap(),
    val location: String = "",
    val babyId: String = ""
) {
    /** 第一张附件，没有时为空串 */
    val firstMedia: String get() = mediaPaths.firstOrNull().orEmpty()

    /**
     * Returns null for an absent key, so callers can tell a missing measurement from a stored
     * zero.
     */
    fun metric(key: String): Float? = metrics[key]

    /** 标题为空时显示类型名 */
    fun displayTitle(typeLabel: String): String = title.ifBlank { typeLabel }
}
