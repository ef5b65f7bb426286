/*
 * Keeps one global outing checklist in a StateFlow, stored as a single JSON string in MMKV. Every
 * public call first runs ensureLoaded, which reads and parses the stored list once per process.
 * When nothing usable is stored, it seeds the preset items instead. Each change then replaces the
 * whole list and writes it straight back to storage.
 */
package com.calvibex.schedule.data.repository

import com.google.gson.reflect.TypeToken
import com.calvibex.schedule.data.source.LocalJsonStore
import com.calvibex.schedule.util.MMKVStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object OutingRepository {

    data class OutingItem(
        val id: String,
        val title: String,
        val checked: Boolean = false,
        val preset: Boolean = false
    )

    private const val KEY = "outing_items"

    private val _items = MutableStateFlow<List<OutingItem>>(emptyList())
    val items: StateFlow<List<OutingItem>> = _items.asStateFlow()

    /**
     * Set only after the first load. Until then _items holds an empty list, so observers of items
     * see nothing before any public call is made.
     */
    private var seeded = false

    fun all(): List<OutingItem> {
        ensureLoaded()
        return _items.value
    }

    fun toggle(id: String) {
        ensureLoaded()
        _items.value = _items.value.map { item ->
            if (item.id == id) item.copy(checked = !item.checked) else item
        }
        persist()
    }

    fun add(title: String) {
        ensureLoaded()
        val t = title.trim()
        // Blank titles, and titles that match an existing one after trimming, are ignored and
        // nothing is persisted.
        if (t.isEmpty() || _items.value.any { it.title == t }) return
        _items.value = _items.value + OutingItem(
            id = "custom_${System.currentTimeMillis()}",
            title = t,
            checked = false,
            preset = false
        )
        persist()
    }

    fun remove(id: String) {
        ensureLoaded()
        _items.value = _items.value.filter { it.id != id }
        persist()
    }

    private fun ensureLoaded() {
        if (seeded) return
        val raw = MMKVStore.getString(LocalJsonStore.fullKey(KEY, LocalJsonStore.Scope.GLOBAL))
        // A missing value, malformed JSON or a null parse all give an empty list. That empty list
        // then triggers the preset seed and an immediate write.
        val loaded: List<OutingItem> = if (raw.isEmpty()) emptyList() else try {
            LocalJsonStore.gson().fromJson<List<OutingItem>>(raw, object : TypeToken<List<OutingItem>>() {}.type)
                ?: emptyList()
        } catch (_: Exception) {
            emptyList()
        }
        _items.value = loaded.ifEmpty { defaultItems() }
        if (loaded.isEmpty()) persist()
        seeded = true
    }

    private fun persist() {
        MMKVStore.putString(
            LocalJsonStore.fullKey(KEY, LocalJsonStore.Scope.GLOBAL),
            LocalJsonStore.gson().toJson(_items.value)
        )
    }

    /**
     * Preset ids follow their position in the seed list, so the third entry becomes preset_2.
     * Custom ids use the custom_ prefix instead.
     */
    private fun defaultItems(): List<OutingItem> =
        SeedData.defaultOutingItems().mapIndexed { i, title ->
            OutingItem(id = "preset_$i", title = title, checked = false, preset = true)
        }
}
