/*
 * Supplies fixed Chinese-language reference content for tracking a young child: age-banded growth
 * suggestions and sleep ranges, daily tips, milestone and vaccine presets, default tags and an
 * outing checklist. Everything is built from literals. The vals are created once with the object,
 * while each function builds a new list on every call. The only logic is sleepWindow, which picks
 * a band by age in months.
 */
package com.calvibex.schedule.data.repository

import com.calvibex.schedule.data.model.GrowthSuggestion
import com.calvibex.schedule.data.model.MilestonePreset

object SeedData {

    /**
     * Pairs a string id with a display name and a suggested age in months, counted from birth, so
     * zero means at birth.
     */
    data class VaccinePreset(
        val id: String,
        val name: String,
        val suggestMonths: Int
    )

    /**
     * The month bands are inclusive and run from 0 to 120 with no gaps or overlaps, so any whole
     * age in that span falls into exactly one entry.
     */
    val growthSuggestions = listOf(
        GrowthSuggestion(
            minAgeMonths = 0,
            maxAgeMonths = 3,
            domain = "感知",
            text = "喜欢看人脸和对比鲜明的图形，听到熟悉声音会安静下来。",
            doTry = "面对面说话，把黑白卡片放在眼前 20 厘米左右慢慢移动。",
            caution = "避免强光直射眼睛，一次对视不要太久。"
        ),
        GrowthSuggestion(
            minAgeMonths = 4,
            maxAgeMonths = 6,
            domain = "动作",
            text = "翻身越来越主动，会伸手去够眼前的玩具。",
            doTry = "把铃铛玩具放在略远处，鼓励翻身或伸手； tummy time 每天分几次。",
            caution = "翻身期不要单独留在高处，床边始终有人。"
        ),
        GrowthSuggestion(
            minAgeMonths = 7,
            maxAgeMonths = 9,
            domain = "探索",
            text = "会坐稳，开始把东西从一只手换到另一只手。",
            doTry = "给两个不同手感的玩具，示范递来递去；准备可以抓握的软积木。",
            caution = "直径小于 3.2cm 的物件收好，避免误吞。"
        ),
        GrowthSuggestion(
            minAgeMonths = 10,
            maxAgeMonths = 12,
            domain = "语言",
            text = "开始对名字有反应，会用声音和手势表达要与不要。",
            doTry = "叫名字后等一等再回应；指着日常物品重复短词。",
            caution = "一次只给一个词，语速放慢。"
        ),
        GrowthSuggestion(
            minAgeMonths = 13,
            maxAgeMonths = 18,
            domain = "行走",
            text = "扶走或短距离松手，对上下台阶产生兴趣。",
            doTry = "在沙发边放玩具，鼓励走过去拿；摔倒时先口头鼓励。",
            caution = "地面铺软垫，桌角防护，家长始终在伸手可及范围。"
        ),
        GrowthSuggestion(
            minAgeMonths = 19,
            maxAgeMonths = 24,
            domain = "语言",
            text = "正从叠词过渡到短句，会模仿大人说话的尾音。",
            doTry = "每天固定一段时间亲子共读，在熟悉处停顿让宝宝接话。",
            caution = "语速放慢、句子短，一次只给一个信息点。"
        ),
        GrowthSuggestion(
            minAgeMonths = 25,
            maxAgeMonths = 120,
            domain = "自主",
            text = "愿意自己做事，能听懂更完整的短句指令。",
            doTry = "把穿鞋、收玩具拆成两步指令，做完给予具体称赞。",
            caution = "选择任务要短，失败时先示范再请宝宝再试。"
        )
    )

    /**
     * Plain strings held in a fixed order. Nothing here picks which tip to show.
     */
    val dailyTips = listOf(
        "同一时段记下吃喝，哺育页的进奶曲线会更清楚。",
        "体温读数连续偏高时，再考虑就医，单次波动先观察。",
        "换尿布时留意大小与皮肤，方便对照当天记录。",
        "随笔不必长，一句「今天第一次叫名字」就够留下痕迹。",
        "标星的记录可以在珍藏里快速找到。",
        "接种勾选只留在本机，方便对照月龄，不会上传。",
        "主题夹适合把「第一次」和「出门在外」放到同一处。",
        "第一次模板库支持补录日期，月龄会按达成日自动计算。"
    )

    /**
     * The ids all share the preset_ prefix and are unique. The third argument never decreases down
     * the list, running 2, 4, 6, 6 up to 18.
     */
    fun milestonePresets(): List<MilestonePreset> = listOf(
        MilestonePreset("preset_head_up", "抬头稳了", 2),
        MilestonePreset("preset_roll_over", "自己翻过身", 4),
        MilestonePreset("preset_sit_alone", "坐得住", 6),
        MilestonePreset("preset_first_tooth", "冒出第一颗牙", 6),
        MilestonePreset("preset_crawl", "开始往前爬", 8),
        MilestonePreset("preset_stand_with_support", "扶着能站起来", 9),
        MilestonePreset("preset_stand_alone", "松手也能站", 11),
        MilestonePreset("preset_first_step", "自己迈出一步", 12),
        MilestonePreset("preset_call_mama", "清楚叫妈妈", 12),
        MilestonePreset("preset_call_baba", "清楚叫爸爸", 13),
        MilestonePreset("preset_walk_steady", "走得稳当", 15),
        MilestonePreset("preset_eat_by_self", "自己拿勺子", 18)
    )

    /**
     * A new list is built on each call, so callers can't alter a shared copy.
     */
    fun defaultTags(): List<String> = listOf("第一次", "精神好", "留意一下", "出门", "睡得沉")

    data class SleepWindow(
        val minAgeMonths: Int,
        val maxAgeMonths: Int,
        val dayHours: String,
        val nightHours: String
    )

    /**
     * Bands are inclusive on both ends. An age of 12 matches 7..12 and gives day "3–4" and night
     * "11–12". A negative age or one above 120 matches nothing, so the elvis falls back to the
     * last band (25–120).
     */
    fun sleepWindow(ageMonths: Int): SleepWindow {
        // The hour ranges are display-ready strings, not numbers, so they can't be compared or
        // summed.
        val windows = listOf(
            SleepWindow(0, 3, "6–8", "8–10"),
            SleepWindow(4, 6, "4–6", "10–12"),
            SleepWindow(7, 12, "3–4", "11–12"),
            SleepWindow(13, 18, "2–3", "11–12"),
            SleepWindow(19, 24, "1–2", "11–12"),
            SleepWindow(25, 120, "0–2", "10–12")
        )
        return windows.firstOrNull { ageMonths in it.minAgeMonths..it.maxAgeMonths }
            ?: windows.last()
    }

    /**
     * The list isn't ordered by suggestMonths, since the final entry (6) comes after one at 18.
     * Callers that need chronological order must sort it themselves.
     */
    fun vaccineSchedule(): List<VaccinePreset> = listOf(
        VaccinePreset("vaccine_bcg", "卡介苗", 0),
        VaccinePreset("vaccine_hepb1", "乙肝第一针", 0),
        VaccinePreset("vaccine_ipv", "脊灰", 2),
        VaccinePreset("vaccine_dtp", "百白破", 3),
        VaccinePreset("vaccine_mmr", "麻腮风", 8),
        VaccinePreset("vaccine_je", "乙脑", 8),
        VaccinePreset("vaccine_hepa", "甲肝", 18),
        VaccinePreset("vaccine_mening", "流脑", 6)
    )

    fun defaultOutingItems(): List<String> = listOf(
        "尿布", "湿巾", "奶瓶", "替换衣", "保温巾",
        "纸巾", "常用药", "安抚物"
    )
}
