/*
 * Shows baby profiles as cards in a RecyclerView, followed by one trailing cell for adding a baby.
 * submit replaces both the list and the selected id, then redraws every cell. onBindViewHolder
 * sends the position equal to items.size to bindAdd and every other position to bind, which marks
 * a card selected when its id matches the stored one. Both kinds of cell share one layout and
 * holder, so each bind path resets the avatar, the text, the background and the listeners that the
 * other path may have set.
 */
package com.calvibex.schedule.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.dispose
import coil.load
import coil.transform.CircleCropTransformation

import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.BabyProfile
import com.calvibex.schedule.util.DateUtils

class FamilyBabyAdapter(
    private val onBabyClick: (BabyProfile) -> Unit,
    private val onBabyLongClick: (BabyProfile) -> Unit,
    private val onAddClick: () -> Unit,
) : RecyclerView.Adapter<FamilyBabyAdapter.Holder>() {
    private var items: List<BabyProfile> = emptyList()
    /**
     * Compared with each profile's id during binding to choose the highlighted background.
     */
    private var currentId: String = ""

    fun submit(babies: List<BabyProfile>, currentBabyId: String) {
        items = babies
        currentId = currentBabyId
        // Every cell is rebound, so a change of selection alone still redraws the old and new
        // highlighted cards.
        notifyDataSetChanged()
    }

    // One extra trailing cell for the "add baby" entry
    override fun getItemCount(): Int = items.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_family_baby, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // With two babies, positions 0 and 1 show profiles and position 2, which equals
        // items.size, is the add cell.
        if (position == items.size) {
            holder.bindAdd(onAddClick)
        } else {
            val profile = items[position]
            holder.bind(profile, profile.id == currentId, onBabyClick, onBabyLongClick)
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatar: ImageView = itemView.findViewById(R.id.iv_baby)
        private val name: TextView = itemView.findViewById(R.id.tv_name)
        private val age: TextView = itemView.findViewById(R.id.tv_age)

        fun bind(
            baby: BabyProfile,
            selected: Boolean,
            onClick: (BabyProfile) -> Unit,
            onLongClick: (BabyProfile) -> Unit,
        ) {
            name.text = baby.nickname
            age.text = DateUtils.ageText(baby.birthTimeMs)
            // This is set on every bind because holders are reused, so a recycled selected card
            // doesn't keep its highlight.
            itemView.setBackgroundResource(if (selected) R.drawable.bg_card_selected else R.drawable.bg_card)
            // A blank path shows the placeholder without starting a request. Otherwise the image
            // is cropped to a circle, and the placeholder shows while it loads and if it fails.
            if (baby.avatarPath.isNotBlank()) {
                avatar.load(baby.avatarPath) {
                    transformations(CircleCropTransformation())
                    placeholder(R.drawable.ic_baby_avatar_placeholder)
                    error(R.drawable.ic_baby_avatar_placeholder)
                }
            } else {
                // A load still running for the baby this holder showed before is dropped.
                avatar.dispose()
                avatar.setImageResource(R.drawable.ic_baby_avatar_placeholder)
            }
            itemView.setOnClickListener { onClick(baby) }
            itemView.setOnLongClickListener {
                onLongClick(baby)
                // Returning true consumes the long press.
                true
            }
        }

        fun bindAdd(onAdd: () -> Unit) {
            name.setText(R.string.mine_add_baby)
            age.text = ""
            avatar.dispose()
            avatar.setImageResource(R.drawable.ic_add)
            itemView.setBackgroundResource(R.drawable.bg_card)
            itemView.setOnClickListener { onAdd() }
            // Removes the long-click handler a recycled baby card may have left, so long-pressing
            // the add cell does nothing.
            itemView.setOnLongClickListener(null)
        }
    }
}
