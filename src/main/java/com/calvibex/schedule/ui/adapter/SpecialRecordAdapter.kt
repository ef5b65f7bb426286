/*
 * Binds special records to list rows. Each row shows a title, a summary joined from the date, the
 * chosen option and the note, and a value line whose text and colour depend on the record type.
 * submit replaces the whole list and redraws every row. Each row hands its record back through the
 * onClick supplied by the caller.
 */
package com.calvibex.schedule.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.SpecialRecord
import com.calvibex.schedule.data.model.SpecialType
import com.calvibex.schedule.databinding.ItemSpecialRecordBinding
import com.calvibex.schedule.ui.special.SpecialFormatter
import com.calvibex.schedule.ui.special.SpecialOptions
import com.calvibex.schedule.util.DateUtils

/** 成绩 / 存钱罐 / 预付卡的记录行；点一行调用 onClick */
class SpecialRecordAdapter(
    private val onClick: (SpecialRecord) -> Unit,
) : RecyclerView.Adapter<SpecialRecordAdapter.Holder>() {

    private var items: List<SpecialRecord> = emptyList()

    /**
     * There is no diffing, so every visible row rebinds after notifyDataSetChanged.
     */
    fun submit(list: List<SpecialRecord>) {
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemSpecialRecordBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(items[position], onClick)

    class Holder(private val b: ItemSpecialRecordBinding) : RecyclerView.ViewHolder(b.root) {

        fun bind(record: SpecialRecord, onClick: (SpecialRecord) -> Unit) {
            val ctx = itemView.context
            b.tvSpecialTitle.text = record.title
            // 摘要：日期，后接选项（科目 / 收支）与备注
            val option = when (record.type) {
                SpecialType.SCORE -> label(ctx, SpecialOptions.SUBJECTS, record.optionIndex("subjectIndex"))
                SpecialType.PIGGY -> label(ctx, SpecialOptions.DIRECTIONS, record.optionIndex("directionIndex"))
                SpecialType.PREPAID -> ""
            }
            // Blank parts are removed before joining, so a date D with no option and a note N
            // gives D · N.
            b.tvSpecialSummary.text = listOf(DateUtils.dateText(record.timestamp), option, record.content)
                .filter { it.isNotBlank() }.joinToString(" · ")
            // Default colour, replaced below only for piggy rows and for prepaid cards with a
            // negative balance.
            var color = R.color.brand_primary
            b.tvSpecialValue.text = when (record.type) {
                SpecialType.SCORE -> {
                    val score = SpecialFormatter.score(record.metricOrZero("score"))
                    // The full score is shown only when present and above zero; otherwise the row
                    // shows the score alone.
                    val full = record.metric("fullScore")
                    if (full != null && full > 0f) ctx.getString(R.string.special_row_score, score, SpecialFormatter.score(full))
                    else ctx.getString(R.string.special_row_score_only, score)
                }
                SpecialType.PIGGY -> {
                    val amount = SpecialFormatter.amount(record.metricOrZero("amount"))
                    // Direction index 0 is income, shown in the success colour; any other index is
                    // expense, shown in the error colour.
                    if (record.optionIndex("directionIndex") == 0) {
                        color = R.color.success
                        ctx.getString(R.string.special_row_income, amount)
                    } else {
                        color = R.color.error
                        ctx.getString(R.string.special_row_expense, amount)
                    }
                }
                SpecialType.PREPAID -> {
                    // Remaining balance is total minus used, with each missing metric counting as
                    // zero. A total of 500 with 620 used gives -120, shown in the error colour.
                    val remaining = record.metricOrZero("total") - record.metricOrZero("used")
                    if (remaining < 0f) color = R.color.error
                    ctx.getString(R.string.special_row_remaining, SpecialFormatter.amount(remaining))
                }
            }
            b.tvSpecialValue.setTextColor(SpecialFormatter.color(ctx, color))
            itemView.setOnClickListener { onClick(record) }
        }

        // getOrNull keeps an out-of-range index from throwing.
        private fun label(ctx: android.content.Context, ids: IntArray, index: Int): String =
            ids.getOrNull(index)?.let { ctx.getString(it) }.orEmpty()
    }
}
