/*
 * Converts backend DTOs and payloads to and from local models. It also reads and writes
 * user-scoped JSON in MMKVStore through LocalJsonStore's key and Gson. Enum fields travel as
 * names; an unknown name falls back to a default, or to null for mood. Payloads leave out the
 * model id, which the repositories pass separately to update and delete calls.
 */
package com.calvibex.schedule.data.repository

import com.calvibex.schedule.data.model.AlbumCategory
import com.calvibex.schedule.data.model.BabyProfile
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.Milestone
import com.calvibex.schedule.data.model.Mood
import com.calvibex.schedule.data.model.PhotoItem
import com.calvibex.schedule.data.model.RecordCategory
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.model.SpecialRecord
import com.calvibex.schedule.data.model.SpecialType
import com.calvibex.schedule.data.source.LocalJsonStore
import com.calvibex.schedule.net.api.AlbumDto
import com.calvibex.schedule.net.api.AlbumPayload
import com.calvibex.schedule.net.api.BabyDto
import com.calvibex.schedule.net.api.BabyPayload
import com.calvibex.schedule.net.api.MilestoneDto
import com.calvibex.schedule.net.api.MilestonePayload
import com.calvibex.schedule.net.api.PhotoDto
import com.calvibex.schedule.net.api.RecordDto
import com.calvibex.schedule.net.api.RecordPayload
import com.calvibex.schedule.net.api.SpecialRecordDto
import com.calvibex.schedule.net.api.SpecialRecordPayload
import com.calvibex.schedule.util.MMKVStore
import java.lang.reflect.Type

// 后端 DTO 与本地模型互转；枚举按 name 传递，认不出的值落到默认项。

internal fun BabyDto.toModel() = BabyProfile(id, nickname, gender, birthTimeMs, birthHeight, birthWeight, avatarPath, isCurrent)

/**
 * id and isCurrent are not sent; BabyRepository moves the current flag through setCurrentBabyCall
 * instead.
 */
internal fun BabyProfile.toPayload() = BabyPayload(nickname, gender, birthTimeMs, birthHeight, birthWeight, avatarPath)

internal fun RecordDto.toModel(): BabyRecord {
    // An unknown or missing type name becomes DIARY.
    val recordType = RecordType.values().firstOrNull { it.name == type } ?: RecordType.DIARY
    // An unknown category falls back to the resolved type's own category, as the model default
    // does; an unknown mood becomes null.
    return BabyRecord(
        id = id,
        type = recordType,
        category = RecordCategory.values().firstOrNull { it.name == category } ?: recordType.category,
        timestamp = timestamp,
        title = title,
        content = content,
        tags = tags,
        favorite = favorite,
        mood = Mood.values().firstOrNull { it.name == mood },
        mediaPaths = mediaPaths,
        metrics = metrics,
        location = location,
        babyId = babyId
    )
}

/**
 * The record id is not part of the payload.
 */
internal fun BabyRecord.toPayload() = RecordPayload(
    babyId, type.name, category.name, timestamp, title, content, tags, favorite, mood?.name, mediaPaths, metrics, location
)

/**
 * An unknown special type becomes SCORE.
 */
internal fun SpecialRecordDto.toModel() = SpecialRecord(
    id, SpecialType.fromName(type) ?: SpecialType.SCORE, timestamp, title, content, metrics
)

internal fun SpecialRecord.toPayload() = SpecialRecordPayload(type.name, timestamp, title, content, metrics)

internal fun MilestoneDto.toModel() = Milestone(id, title, timestamp, ageText, ageMonths, babyId)

internal fun Milestone.toPayload() = MilestonePayload(babyId, title, timestamp, ageText, ageMonths)

internal fun PhotoDto.toModel() = PhotoItem(id, localPath, babyId, timestamp, caption, remoteUrl)

internal fun AlbumDto.toModel() = AlbumCategory(id, name, coverPaths, count, system)

internal fun AlbumCategory.toPayload() = AlbumPayload(name, coverPaths, count, system)

/** 读当前用户作用域下的 JSON；为空或解析失败时返回默认值 */
internal fun <T : Any> readUserJson(key: String, type: Type, default: T): T {
    val json = MMKVStore.getString(LocalJsonStore.fullKey(key, LocalJsonStore.Scope.USER))
    // An empty stored string means nothing was saved, so the default is returned without parsing.
    if (json.isEmpty()) return default
    return try {
        // Gson can yield null, for example for a JSON null; that and any parse exception both
        // return the default, and the stored text stays until the next write.
        LocalJsonStore.gson().fromJson<T>(json, type) ?: default
    } catch (e: Exception) {
        default
    }
}

internal fun writeUserJson(key: String, value: Any) {
    // Replaces the whole stored value with the freshly serialised object; nothing is merged.
    MMKVStore.putString(LocalJsonStore.fullKey(key, LocalJsonStore.Scope.USER), LocalJsonStore.gson().toJson(value))
}
