/*
 * Holds app-wide settings in one singleton. The quick-record order, custom tags, three
 * notification switches and the tip index live in state flows. ensureLoaded fills those flows once
 * from global-scope storage. The default tab, feed interval and feed-dismiss day are read from
 * storage on every call instead. Writers set the flow first and then persist the value, using Gson
 * JSON for lists, the interval and the day, and typed int or boolean helpers for the rest. Read
 * failures fall back to defaults.
 */
package com.calvibex.schedule.data.repository

import com.google.gson.reflect.TypeToken
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.data.source.LocalJsonStore
import com.calvibex.schedule.util.MMKVStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.lang.reflect.Type
import kotlin.math.abs

/**
 * 个人信息 - 设置 仓库。
 * 持久化：常用记录顺序、自定义标签、通知开关、日用提示轮播索引。
 */
object SettingsRepository {

    /**
     * These keys are combined with the global scope by fullKey or the typed helpers. Renaming one
     * leaves the earlier stored value unreachable.
     */
    private const val KEY_QUICK_ORDER = "quick_order"
    private const val KEY_TAGS = "custom_tags"
    private const val KEY_NOTIFY_RECORD = "notify_record"
    private const val KEY_NOTIFY_VACCINE = "notify_vaccine"
    private const val KEY_NOTIFY_WEEKLY = "notify_weekly"
    private const val KEY_TIP_INDEX = "tip_index"
    private const val KEY_DEFAULT_TAB = "default_tab"
    private const val KEY_FEED_INTERVAL_HOURS = "feed_interval_hours"
    // 「记录奶粉」提醒按天独立消失：记下当前被消除提醒的那一天，
    // 当天提醒不再弹，第二天再次触发时会重新提醒。
    private const val KEY_FEED_DISMISS_DAY = "feed_dismiss_day"

    /**
     * 可选的记录奶粉提醒间隔预设（小时）。
     */
    val FEED_INTERVAL_OPTIONS = listOf(2f, 2.5f, 3f, 4f)

    /**
     * Guards the one-time lazy load in ensureLoaded. Every public read or write of loaded state,
     * the flows included, calls that first so stored values are in place before use.
     */
    private var seeded = false

    /**
     * Starts as the built-in order, so a collector has a usable list before ensureLoaded replaces
     * it.
     */
    private val _quickOrder = MutableStateFlow(RecordType.QUICK_ORDER)
    /**
     * Each read of this property runs ensureLoaded, then wraps the same flow as read-only.
     */
    val quickOrder: StateFlow<List<RecordType>> get() = _quickOrder.also { ensureLoaded() }.asStateFlow()

    // 自定义标签为空时，首次取用返回默认预设标签，不持久化。
    private val _tags = MutableStateFlow<List<String>>(emptyList())
    val tags: StateFlow<List<String>> get() = _tags.also { ensureLoaded() }.asStateFlow()

    private val _notifyRecord = MutableStateFlow(true)
    val notifyRecord: StateFlow<Boolean> get() = _notifyRecord.also { ensureLoaded() }.asStateFlow()
    private val _notifyVaccine = MutableStateFlow(true)
    val notifyVaccine: StateFlow<Boolean> get() = _notifyVaccine.also { ensureLoaded() }.asStateFlow()
    private val _notifyWeekly = MutableStateFlow(false)
    val notifyWeekly: StateFlow<Boolean> get() = _notifyWeekly.also { ensureLoaded() }.asStateFlow()

    private val _tipIndex = MutableStateFlow(0)
    val tipIndex: StateFlow<Int> get() = _tipIndex.also { ensureLoaded() }.asStateFlow()

    // 读取全局作用域下以 JSON 存储的值；为空或解析失败时返回默认值
    private fun <T : Any> readJson(key: String, type: Type, default: T): T {
        val json = MMKVStore.getString(LocalJsonStore.fullKey(key, LocalJsonStore.Scope.GLOBAL))
        // An empty stored string is treated as absent and returns the default without parsing.
        if (json.isEmpty()) return default
        return try {
            // Gson yields null for a JSON literal null, and the Elvis turns that into the default.
            // Malformed JSON lands in the catch.
            LocalJsonStore.gson().fromJson<T>(json, type) ?: default
        } catch (e: Exception) {
            default
        }
    }

    private fun readStringList(key: String): List<String> =
        readJson(key, object : TypeToken<List<String>>() {}.type, emptyList())

    // 以 JSON 写入全局作用域
    private fun writeJson(key: String, value: Any) {
        MMKVStore.putString(
            LocalJsonStore.fullKey(key, LocalJsonStore.Scope.GLOBAL),
            LocalJsonStore.gson().toJson(value)
        )
    }

    private fun ensureLoaded() {
        if (seeded) return
        _quickOrder.value = restoreOrder(readStringList(KEY_QUICK_ORDER))
        // If the user removes every tag, persistTags stores an empty list. The next load then
        // shows the default tags again.
        _tags.value =
            readStringList(KEY_TAGS).ifEmpty { SeedData.defaultTags() }
        _notifyRecord.value = LocalJsonStore.readBoolean(KEY_NOTIFY_RECORD, true, LocalJsonStore.Scope.GLOBAL)
        _notifyVaccine.value = LocalJsonStore.readBoolean(KEY_NOTIFY_VACCINE, true, LocalJsonStore.Scope.GLOBAL)
        _notifyWeekly.value = LocalJsonStore.readBoolean(KEY_NOTIFY_WEEKLY, false, LocalJsonStore.Scope.GLOBAL)
        _tipIndex.value = LocalJsonStore.readInt(KEY_TIP_INDEX, 0, LocalJsonStore.Scope.GLOBAL)
        // Set last, after every flow holds its stored value.
        seeded = true
    }

    // 按存储顺序还原；新增的记录类型追加到末尾
    private fun restoreOrder(stored: List<String>): List<RecordType> {
        if (stored.isEmpty()) return RecordType.QUICK_ORDER
        // Stored names that match no current enum constant are dropped by the mapNotNull below.
        val byName = RecordType.values().associateBy { it.name }
        val restored = stored.mapNotNull { byName[it] }
        // Example: stored [B, A] while QUICK_ORDER is [A, B, C] gives [B, A, C]. A type missing
        // from storage is appended in QUICK_ORDER order.
        val missing = RecordType.QUICK_ORDER.filterNot { it in restored }
        // distinct keeps the first occurrence when a name was stored twice.
        return (restored + missing).distinct()
    }

    fun saveQuickOrder(order: List<RecordType>) {
        ensureLoaded()
        // The list is stored as given. restoreOrder normalises it on a later load.
        _quickOrder.value = order
        writeJson(KEY_QUICK_ORDER, order.map { it.name })
    }

    fun allTags(): List<String> { ensureLoaded(); return _tags.value }

    fun addTag(tag: String) {
        ensureLoaded()
        // Trimming first means " milk " and "milk" count as the same tag. Blank input and exact
        // duplicates are ignored.
        val t = tag.trim()
        if (t.isEmpty() || t in _tags.value) return
        _tags.value = _tags.value + t
        persistTags()
    }

    fun removeTag(tag: String) {
        ensureLoaded()
        // Matching is exact and untrimmed. Removing an absent tag still rewrites storage.
        _tags.value = _tags.value.filterNot { it == tag }
        persistTags()
    }

    private fun persistTags() {
        writeJson(KEY_TAGS, _tags.value)
    }

    fun setNotifyRecord(enabled: Boolean) {
        _notifyRecord.value = enabled; LocalJsonStore.writeBoolean(KEY_NOTIFY_RECORD, enabled, LocalJsonStore.Scope.GLOBAL)
    }
    fun setNotifyVaccine(enabled: Boolean) {
        _notifyVaccine.value = enabled; LocalJsonStore.writeBoolean(KEY_NOTIFY_VACCINE, enabled, LocalJsonStore.Scope.GLOBAL)
    }
    fun setNotifyWeekly(enabled: Boolean) {
        _notifyWeekly.value = enabled; LocalJsonStore.writeBoolean(KEY_NOTIFY_WEEKLY, enabled, LocalJsonStore.Scope.GLOBAL)
    }

    /** 轮播到下一条日用提示 */
    fun nextTip(): Int {
        ensureLoaded()
        // With 5 tips, index 4 wraps to 0. coerceAtLeast(1) keeps the modulo defined when the tip
        // list is empty, and the index then stays 0.
        val next = (_tipIndex.value + 1) % SeedData.dailyTips.size.coerceAtLeast(1)
        _tipIndex.value = next
        LocalJsonStore.writeInt(KEY_TIP_INDEX, next, LocalJsonStore.Scope.GLOBAL)
        return next
    }

    fun defaultTabIndex(): Int {
        ensureLoaded()
        // Clamped on both read and write, so a stored 7 reads back as 4.
        return LocalJsonStore.readInt(KEY_DEFAULT_TAB, 0, LocalJsonStore.Scope.GLOBAL).coerceIn(0, 4)
    }
    fun setDefaultTabIndex(index: Int) {
        ensureLoaded()
        LocalJsonStore.writeInt(KEY_DEFAULT_TAB, index.coerceIn(0, 4), LocalJsonStore.Scope.GLOBAL)
    }

    /** 当前提醒间隔（小时），默认 3 小时 */
    fun feedIntervalHours(): Float {
        ensureLoaded()
        // javaObjectType passes the boxed Float, which fits the T : Any bound. A stored value
        // outside the presets reads back as 3.
        val v = readJson(KEY_FEED_INTERVAL_HOURS, Float::class.javaObjectType, 3f)
        return if (v in FEED_INTERVAL_OPTIONS) v else 3f
    }

    /** 当前提醒间隔（毫秒） */
    fun feedIntervalMs(): Long = (feedIntervalHours() * 60f * 60f * 1000f).toLong()

    /** 保存提醒间隔（小时），非预设值回落到最接近的预设 */
    fun setFeedIntervalHours(hours: Float) {
        ensureLoaded()
        // Example: 2.2 snaps to 2. A tie such as 2.25 picks 2, because minByOrNull returns the
        // first minimum.
        val snapped = FEED_INTERVAL_OPTIONS.minByOrNull { abs(it - hours) } ?: 3f
        writeJson(KEY_FEED_INTERVAL_HOURS, snapped)
    }

    /** 判断「记录奶粉」提醒在 [dayKey] 这一天是否已被手动消除 */
    fun isFeedDismissed(dayKey: String): Boolean {
        ensureLoaded()
        // Only the last dismissed day is stored, so this is true only for that exact key.
        return readJson(KEY_FEED_DISMISS_DAY, String::class.java, "") == dayKey
    }

    /** 手动消除「记录奶粉」提醒：只对 [dayKey] 这一天有效，跨天后自动失效可重新提醒 */
    fun dismissFeedForDay(dayKey: String) {
        ensureLoaded()
        // Writing a new day overwrites the previous one.
        writeJson(KEY_FEED_DISMISS_DAY, dayKey)
    }
}
