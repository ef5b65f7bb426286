/*
 * Stores per-baby vaccination marks as a JSON list in MMKV and overlays them on the seeded vaccine
 * schedule by id. markDone rewrites that list and then bumps revision, so collectors know to call
 * items or progress again.
 */
package com.calvibex.schedule.data.repository

import com.google.gson.reflect.TypeToken
import com.calvibex.schedule.data.source.LocalJsonStore
import com.calvibex.schedule.util.MMKVStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object VaccineRepository {

    data class VaccineEntry(val id: String, val done: Boolean = false, val dateMs: Long = 0)

    data class VaccineItem(
        val id: String,
        val name: String,
        val suggestMonths: Int,
        val done: Boolean = false,
        val dateMs: Long = 0,
    )

    /**
     * Blank ids map to the guest key, so every blank babyId shares one stored list.
     */
    private fun key(babyId: String): String = "vaccine_${babyId.ifBlank { "guest" }}"

    private fun stored(babyId: String): List<VaccineEntry> {
        val raw = MMKVStore.getString(LocalJsonStore.fullKey(key(babyId), LocalJsonStore.Scope.GLOBAL))
        // Missing or malformed JSON both yield an empty list, so callers treat the baby as having
        // no marks.
        if (raw.isEmpty()) return emptyList()
        val type = object : TypeToken<List<VaccineEntry>>() {}.type
        return try {
            LocalJsonStore.gson().fromJson<List<VaccineEntry>>(raw, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun items(babyId: String): List<VaccineItem> {
        val marks = stored(babyId).associateBy { it.id }
        return SeedData.vaccineSchedule().map {
            val m = marks[it.id]
            // Schedule entries without a stored mark come out as not done with date 0.
            VaccineItem(it.id, it.name, it.suggestMonths, m?.done ?: false, m?.dateMs ?: 0L)
        }
    }

    private val _revision = MutableStateFlow(0)
    val revision: StateFlow<Int> = _revision.asStateFlow()

    fun markDone(babyId: String, id: String, done: Boolean, dateMs: Long) {
        // Removing every entry for this id before appending leaves exactly one for it; undoing a
        // vaccine stores date 0.
        val list = stored(babyId).filterNot { it.id == id }.toMutableList()
        list += VaccineEntry(id, done, if (done) dateMs else 0L)
        MMKVStore.putString(
            LocalJsonStore.fullKey(key(babyId), LocalJsonStore.Scope.GLOBAL),
            LocalJsonStore.gson().toJson(list),
        )
        _revision.value += 1
    }

    fun progress(babyId: String): Pair<Int, Int> {
        val all = items(babyId)
        return all.count { it.done } to all.size
    }
}
