/*
 * Fills a promo layout's image, title and subtitle by view id and sets or clears its click
 * handler. root must contain all three ids, or the call on the missing view throws.
 */
package com.calvibex.schedule.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.calvibex.schedule.R

/** 推广卡：缩略图 + 标题 + 副标题，可选点击。 */
object TabPromoCard {
    fun bind(
        root: View,
        @DrawableRes imageRes: Int,
        @StringRes titleRes: Int,
        @StringRes subtitleRes: Int,
        onClick: (() -> Unit)? = null
    ) {
        root.findViewById<ImageView>(R.id.iv_promo_image).setImageResource(imageRes)
        root.findViewById<TextView>(R.id.tv_promo_title).setText(titleRes)
        root.findViewById<TextView>(R.id.tv_promo_subtitle).setText(subtitleRes)
        if (onClick != null) {
            root.setOnClickListener { onClick() }
        } else {
            // Clearing the listener leaves clickability on, so it is turned off explicitly.
            root.setOnClickListener(null)
            root.isClickable = false
        }
    }
}
