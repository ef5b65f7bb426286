/*
 * Supplies the onboarding pager's pages as a RecyclerView adapter. The item count is the size of
 * the given list. Each holder inflates item_onboarding_page, looks up its three views once, and
 * bind fills them from the page's resource ids.
 */
package com.calvibex.schedule.ui.onboarding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.calvibex.schedule.R

/**
 * Adapter for the onboarding pager. Each page is an illustration drawable
 * plus title and subtitle string resources.
 */
class OnboardingPagerAdapter(
    private val pages: List<OnboardingPage>,
) : RecyclerView.Adapter<OnboardingPagerAdapter.PageViewHolder>() {

    /**
     * Holds only resource ids, and each holder resolves them when it binds.
     */
    data class OnboardingPage(
        @DrawableRes val imageRes: Int,
        @StringRes val titleRes: Int,
        @StringRes val subtitleRes: Int,
    )

    /**
     * Views are found once per holder and reused on every rebind.
     */
    class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivIllustration: ImageView = itemView.findViewById(R.id.iv_illustration)
        private val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        private val tvSubtitle: TextView = itemView.findViewById(R.id.tv_subtitle)

        fun bind(page: OnboardingPage) {
            ivIllustration.setImageResource(page.imageRes)
            tvTitle.setText(page.titleRes)
            tvSubtitle.setText(page.subtitleRes)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        // attachToRoot is false because the RecyclerView attaches the view to its parent itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_onboarding_page, parent, false)
        return PageViewHolder(view)
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        // The position indexes straight into pages, matching getItemCount.
        holder.bind(pages[position])
    }

    override fun getItemCount(): Int = pages.size
}
