/*
 * Renders a flat list of date headers and record rows in one RecyclerView. submit swaps the whole
 * list and redraws it. getItemViewType maps each item kind to a view type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder casts the holder back by the same item kind,
 * so these three must stay in step. Row holders are inner classes so their listeners can reach the
 * adapter's callbacks: a tap calls onRecordClick, and a long press sends EDIT to onRecordAction
 * when one is given.
 */
package com.calvibex.schedule.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.ImageRequest

import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.RecordListItem
import com.calvibex.schedule.data.model.RecordType
import com.calvibex.schedule.util.DateUtils
import com.calvibex.schedule.util.SleepRecordTimes

/**
 * 按日期分组展示记录的 RecyclerView Adapter。
 *
 * - 普通记录使用 ViewHolder 循环复用
 * - 日期标题与记录行在同一 Adapter 内
 * - 长按记录触发编辑动作
 */
class DateGroupedRecordAdapter(
    private val onRecordClick: (BabyRecord) -> Unit = {},
    private val onRecordAction: ((BabyRecord, RecordAction) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // The only data source; every position passed in by RecyclerView indexes straight into this
    // list.
    private var items: List<RecordListItem> = emptyList()

    fun submit(newItems: List<RecordListItem>) {
        items = newItems
        // The list is replaced wholesale with no diffing, so every bound row must be redrawn or
        // rows would show items from the old list.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    // ---- Multi-view-type support ----------------------------------------

    private companion object {
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_ROW = 1
    }

    // This has no else branch, so a new RecordListItem kind needs a view type here, a layout in
    // onCreateViewHolder and a branch in onBindViewHolder.
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is RecordListItem.DateHeader -> VIEW_TYPE_HEADER
            is RecordListItem.RecordRow -> VIEW_TYPE_ROW
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any view type other than VIEW_TYPE_HEADER gets the row layout.
        return if (viewType == VIEW_TYPE_HEADER) {
            HeaderHolder(inflater.inflate(R.layout.item_record_date_header, parent, false))
        } else {
            RowHolder(inflater.inflate(R.layout.item_record_row, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // These casts hold only because getItemViewType chose the holder from the same item kind;
        // if the two disagree, a ClassCastException is thrown.
        when (val item = items[position]) {
            is RecordListItem.DateHeader -> (holder as HeaderHolder).bind(item)
            is RecordListItem.RecordRow -> (holder as RowHolder).bind(item.record)
        }
    }

    // ---- Header ViewHolder ----------------------------------------------

    private class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.tv_date)
        private val countView: TextView = itemView.findViewById(R.id.tv_count)

        fun bind(item: RecordListItem.DateHeader) {
            titleView.text = item.title
            countView.text = itemView.context
                .getString(R.string.records_total_count, item.count)
        }
    }

    // ---- Row ViewHolder -------------------------------------------------

    private inner class RowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iconView: ImageView = itemView.findViewById(R.id.iv_type_icon)
        private val titleView: TextView = itemView.findViewById(R.id.tv_record_title)
        private val summaryView: TextView = itemView.findViewById(R.id.tv_record_summary)
        private val timeView: TextView = itemView.findViewById(R.id.tv_record_time)
        private val moodView: TextView = itemView.findViewById(R.id.tv_mood)
        private val thumbView: ImageView = itemView.findViewById(R.id.iv_thumb)

        fun bind(record: BabyRecord) {
            val ctx = itemView.context
            val typeLabel = ctx.getString(record.type.labelRes)

            iconView.setImageResource(record.type.iconRes)
            iconView.setColorFilter(ContextCompat.getColor(ctx, record.type.colorRes))
            // mutate gives this row its own drawable state, so tinting it does not recolour other
            // views that share the same background resource; a null background is skipped.
            iconView.background?.mutate()?.setTint(ContextCompat.getColor(ctx, record.type.tintRes))

            titleView.text = record.displayTitle(typeLabel)
            timeView.text = DateUtils.timeText(record.timestamp)

            // Blank content falls back to a summary built from the metrics, and a blank result
            // hides the line.
            val summary = record.content.ifBlank { defaultSummary(record, typeLabel) }
            summaryView.text = summary
            summaryView.visibility = if (summary.isBlank()) View.GONE else View.VISIBLE

            // 心情 emoji
            record.mood?.let { mood ->
                moodView.text = mood.emoji
                moodView.visibility = View.VISIBLE
            } ?: run {
                // Visibility is set in both branches because holders are recycled, and a reused
                // row would otherwise keep an earlier record's mood.
                moodView.visibility = View.GONE
            }

            // 缩略图
            if (record.firstMedia.isNotEmpty()) {
                thumbView.visibility = View.VISIBLE
                val firstPath = record.firstMedia
                // Coil loads asynchronously into thumbView and shows the placeholder if the load
                // fails.
                Coil.imageLoader(thumbView.context).enqueue(
                    ImageRequest.Builder(thumbView.context)
                        .data(firstPath)
                        .target(thumbView)
                        .crossfade(true)
                        .error(R.drawable.ic_baby_avatar_placeholder)
                        .build()
                )
            } else {
                // Hidden for the same recycling reason, so a row without media never shows an old
                // thumbnail.
                thumbView.visibility = View.GONE
            }

            titleView.alpha = 1f

            // Listeners are reassigned on every bind so that they capture this record rather than
            // the one the holder showed before.
            itemView.setOnClickListener { onRecordClick(record) }
            itemView.setOnLongClickListener {
                onRecordAction?.invoke(record, RecordAction.EDIT)
                // Returning true consumes the long press, even when onRecordAction is null, so a
                // click is not delivered after it.
                true
            }
        }

        /**
         * Values are truncated, not rounded: an amount of 120.5 gives "奶量 120ml", and 150 sleep
         * minutes give 150 / 60 = 2 hours. GROWTH needs both height and weight, and either one
         * missing yields an empty string.
         */
        private fun defaultSummary(record: BabyRecord, typeLabel: String): String = when (record.type) {
            RecordType.FEED -> {
                val amount = record.metric("amount") ?: return ""
                "奶量 ${amount.toInt()}ml"
            }
            RecordType.SLEEP -> {
                val duration = SleepRecordTimes.durationMinutes(record) ?: return ""
                "睡眠 ${(duration / 60).toInt()} 小时"
            }
            RecordType.GROWTH -> {
                val height = record.metric("height") ?: return ""
                val weight = record.metric("weight") ?: return ""
                "身高 ${height}cm · 体重 ${weight}kg"
            }
            RecordType.TEMP -> {
                val temp = record.metric("value") ?: return ""
                "体温 $temp℃"
            }
            else -> ""
        }
    }

    /** 记录操作类型 */
    enum class RecordAction {
        /**
         * In this adapter only EDIT is passed to onRecordAction.
         */
        EDIT, DELETE, FAVORITE
    }
}
