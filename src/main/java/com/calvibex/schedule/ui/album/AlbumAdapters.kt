/*
 * Two RecyclerView adapters for the album screen share a bare holder and an image helper that
 * clears a cell when its path is blank. The timeline adapter uses each item's layout id as its
 * view type and inflates that layout directly. It binds date headers, weighted rows of photo cells
 * and diary cards by looking up views by id. The category adapter shows one horizontal cell per
 * album with its first cover, name and count. Both adapters replace their lists on submit and
 * redraw everything.
 */
package com.calvibex.schedule.ui.album

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.AlbumCategory
import com.calvibex.schedule.data.model.BabyRecord
import com.calvibex.schedule.data.model.PhotoItem
import com.calvibex.schedule.ui.adapter.AlbumItem
import com.calvibex.schedule.util.DateUtils

/** 图片地址为空时清空，复用的格子不留上一张图 */
private fun ImageView.show(path: String) {
    if (path.isBlank()) setImageDrawable(null) else load(path) { crossfade(true) }
}

/**
 * Holds no view references; binders look up views by id on every bind.
 */
private class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

/**
 * attachToRoot is false, so the RecyclerView or the row adds the view itself.
 */
private fun ViewGroup.inflate(layout: Int): View = LayoutInflater.from(context).inflate(layout, this, false)

/**
 * 相册时光轴：日期标题、照片行与日记卡片。照片行每行 [columns] 格，
 * 宫格模式 3 格，日记模式 1 格（每张照片一行，放大显示）。
 */
class AlbumTimelineAdapter(
    private val onDiaryClick: (BabyRecord) -> Unit,
    private val onPhotoClick: (PhotoItem) -> Unit,
    private val onPhotoLongClick: (PhotoItem) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<AlbumItem> = emptyList()
    /**
     * Number of cells per photo row; 1 until the first submit.
     */
    private var columns = 1

    fun submit(newItems: List<AlbumItem>, photosPerRow: Int) {
        items = newItems
        columns = photosPerRow
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * Returning the layout resource as the view type lets onCreateViewHolder inflate viewType
     * without a mapping table.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is AlbumItem.DateHeader -> R.layout.item_album_date_header
        is AlbumItem.PhotoRow -> R.layout.item_photo_row
        is AlbumItem.DiaryCard -> R.layout.item_album_diary
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        Holder(parent.inflate(viewType))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (val item = items[position]) {
            is AlbumItem.DateHeader -> {
                view.findViewById<TextView>(R.id.tv_date).text = item.dayOfMonth.toString()
                view.findViewById<TextView>(R.id.tv_date_title).text = item.title
                view.findViewById<TextView>(R.id.tv_date_count).text =
                    view.context.getString(R.string.album_day_count, item.photoCount, item.diaryCount)
            }
            is AlbumItem.PhotoRow -> bindRow(view.findViewById(R.id.ll_photo_row), item.photos)
            is AlbumItem.DiaryCard -> bindDiary(view, item.record)
        }
    }

    private fun bindRow(row: LinearLayout, photos: List<PhotoItem>) {
        // A recycled row may still hold the previous row's cells, so they are removed before new
        // ones are added.
        row.removeAllViews()
        // weightSum is the column count, and each cell has weight 1 and zero width, so a short row
        // keeps its cell size. With 3 columns and 2 photos, each cell takes a third and the last
        // third stays empty.
        row.weightSum = columns.toFloat()
        val res = row.resources
        // Only single-column diary mode forces the cell height to album_diary_cover; grid cells
        // keep the height from their layout.
        val height = if (columns == 1) res.getDimensionPixelSize(R.dimen.album_diary_cover) else null
        photos.forEach { photo ->
            val cell = row.inflate(R.layout.item_photo_grid) as ImageView
            (cell.layoutParams as LinearLayout.LayoutParams).apply {
                width = 0
                weight = 1f
                if (height != null) this.height = height
            }
            cell.show(photo.displayPath)
            // A blank caption falls back to the photo's date and time for accessibility services.
            cell.contentDescription = photo.caption.ifBlank { DateUtils.dateTimeText(photo.timestamp) }
            cell.setOnClickListener { onPhotoClick(photo) }
            // Returning true consumes the long press, so the click listener does not also fire.
            cell.setOnLongClickListener { onPhotoLongClick(photo); true }
            row.addView(cell)
        }
    }

    private fun bindDiary(view: View, record: BabyRecord) {
        view.findViewById<ImageView>(R.id.iv_diary_cover).apply {
            // Hidden when the record has no media; calling show with a blank path still clears any
            // earlier image.
            isVisible = record.firstMedia.isNotBlank()
            show(record.firstMedia)
        }
        view.findViewById<TextView>(R.id.tv_diary_title).text =
            record.displayTitle(view.context.getString(record.type.labelRes))
        view.findViewById<TextView>(R.id.tv_diary_content).apply {
            text = record.content
            isVisible = record.content.isNotBlank()
        }
        view.findViewById<TextView>(R.id.tv_diary_time).text = DateUtils.dateTimeText(record.timestamp)
        view.setOnClickListener { onDiaryClick(record) }
    }
}

/** 相册分类横排：封面、名称与张数；点按看说明，长按管理 */
class AlbumCategoryAdapter(
    private val onClick: (AlbumCategory) -> Unit,
    private val onLongClick: (AlbumCategory) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var albums: List<AlbumCategory> = emptyList()

    fun submit(list: List<AlbumCategory>) {
        albums = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = albums.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        Holder(parent.inflate(R.layout.item_album_category))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val album = albums[position]
        val view = holder.itemView
        // An album with no cover paths passes an empty path, which clears the thumbnail.
        view.findViewById<ImageView>(R.id.iv_thumb).show(album.coverPaths.firstOrNull().orEmpty())
        view.findViewById<TextView>(R.id.tv_name).text = album.name
        view.findViewById<TextView>(R.id.tv_count).text = view.context.getString(R.string.album_photo_count, album.count)
        view.setOnClickListener { onClick(album) }
        // Long press is consumed here as well, so the tap hint does not follow it.
        view.setOnLongClickListener { onLongClick(album); true }
    }
}
