/*
 * Shows a list of image URLs, each with a remove button. submit replaces the list and redraws all
 * cells. The remove button reports the cell's index rather than its URL, so the owner is expected
 * to remove by position and then submit the new list.
 */
package com.calvibex.schedule.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import coil.load

import com.calvibex.schedule.R

class RecordMediaAdapter(
    private val onRemove: (Int) -> Unit = {}
) : RecyclerView.Adapter<RecordMediaAdapter.MediaHolder>() {
    private var urls: List<String> = emptyList()

    fun submit(newUrls: List<String>) {
        urls = newUrls
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = urls.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_record_media, parent, false)
        return MediaHolder(view)
    }

    override fun onBindViewHolder(holder: MediaHolder, position: Int) {
        holder.bind(urls[position], position)
    }

    inner class MediaHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageView: ImageView = itemView.findViewById(R.id.iv_media)
        private val removeView: ImageView = itemView.findViewById(R.id.btn_remove_media)

        fun bind(url: String, position: Int) {
            // Every URL starts a load. A failed load shows the baby avatar placeholder.
            imageView.load(url) {
                crossfade(true)
                error(R.drawable.ic_baby_avatar_placeholder)
            }
            // The index is fixed at bind time. Tapping the third thumbnail's button passes 2,
            // which is its position in the list last passed to submit.
            removeView.setOnClickListener { onRemove(position) }
        }
    }
}
