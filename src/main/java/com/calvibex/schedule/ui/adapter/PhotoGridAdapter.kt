/*
 * Shows photos in a grid. submit swaps in a new list and redraws every cell. Each bind loads the
 * photo's displayPath with a crossfade, or clears the image when the path is blank. It then sets
 * an accessibility description and a click handler that passes the bound photo to onPhotoClick.
 */
package com.calvibex.schedule.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import coil.dispose
import coil.load

import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.PhotoItem
import com.calvibex.schedule.util.DateUtils

class PhotoGridAdapter(
    private val onPhotoClick: (PhotoItem) -> Unit = {}
) : RecyclerView.Adapter<PhotoGridAdapter.PhotoHolder>() {
    private var photos: List<PhotoItem> = emptyList()

    fun submit(newPhotos: List<PhotoItem>) {
        photos = newPhotos
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = photos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_photo_grid, parent, false)
        return PhotoHolder(view)
    }

    override fun onBindViewHolder(holder: PhotoHolder, position: Int) {
        // Positions come from 0 to photos.size - 1, so the index is always in range for the
        // current list.
        holder.bind(photos[position])
    }

    inner class PhotoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageView: ImageView = itemView.findViewById(R.id.iv_photo)

        fun bind(photo: PhotoItem) {
            val displayPath = photo.displayPath
            if (displayPath.isBlank()) {
                // A blank path drops a load still running and clears the image, so a reused cell
                // never keeps the previous photo.
                imageView.dispose()
                imageView.setImageDrawable(null)
            } else {
                imageView.load(displayPath) {
                    crossfade(true)
                }
            }

            // Fall back to the photo's timestamp when it has no caption
            itemView.contentDescription = photo.caption.ifBlank { DateUtils.dateTimeText(photo.timestamp) }
            // The listener captures this photo, so a reused cell reports whichever photo it was
            // last bound to.
            itemView.setOnClickListener { onPhotoClick(photo) }
        }
    }
}
