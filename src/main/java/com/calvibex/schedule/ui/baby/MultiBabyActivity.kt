/*
 * Shows every baby profile from BabyRepository as a vertical list of inflated rows separated by
 * hairline dividers, and lets the user switch the current baby or delete one. The list is rebuilt
 * from scratch on resume and after each successful switch or delete, so the repository holds all
 * state and the activity keeps only the container view. Switch and delete run in lifecycleScope
 * coroutines and branch on the returned Result: success toasts and re-renders, an auth-required
 * failure hands a retry lambda to onAuthRequired, and any other failure shows a failure toast.
 */
package com.calvibex.schedule.ui.baby

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import coil.Coil
import coil.request.ImageRequest
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.BabyProfile
import com.calvibex.schedule.data.repository.BabyRepository
import com.calvibex.schedule.data.repository.SyncCoordinator
import com.calvibex.schedule.net.api.AuthRequiredException
import com.calvibex.schedule.ui.base.AuthActivity
import com.calvibex.schedule.ui.login.AuthGuard
import com.calvibex.schedule.util.DateUtils
import com.calvibex.schedule.util.SystemBars
import kotlinx.coroutines.launch

class MultiBabyActivity : AuthActivity() {

    /**
     * Declares the BABY sync scope for the AuthActivity base class.
     */
    override val refreshScope = SyncCoordinator.SyncScope.BABY

    private lateinit var listContainer: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_multi_baby)

        listContainer = findViewById(R.id.ll_baby_list)

        SystemBars.applySystemBarInsets(findViewById<View>(R.id.top_bar), top = true, horizontal = true)
        SystemBars.applySystemBarInsets(findViewById<View>(R.id.bottom_bar), bottom = true, horizontal = true)

        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.btn_add).setOnClickListener {
            requireLogin {
                startActivity(BabyProfileActivity.createIntent(this))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Rendering here rather than in onCreate means a profile added in BabyProfileActivity
        // shows up when the user comes back.
        render()
    }

    private fun render() {
        // Render runs many times, so old rows are cleared first; without this each call would
        // append a duplicate list.
        listContainer.removeAllViews()
        BabyRepository.all().forEachIndexed { index, baby ->
            if (index > 0) listContainer.addView(divider())
            listContainer.addView(buildRow(baby))
        }
    }

    private fun buildRow(baby: BabyProfile): View {
        // The container is passed as parent with attachToRoot false, so the row's layout params
        // resolve while render still adds the view itself.
        val view = LayoutInflater.from(this).inflate(R.layout.item_multi_baby, listContainer, false)
        val nick = view.findViewById<TextView>(R.id.tv_nickname)
        val desc = view.findViewById<TextView>(R.id.tv_desc)
        val current = view.findViewById<TextView>(R.id.tv_current)
        val avatar = view.findViewById<ImageView>(R.id.iv_baby_avatar)

        nick.text = baby.nickname
        desc.text = getString(
            R.string.multi_baby_desc,
            DateUtils.ageText(baby.birthTimeMs),
            genderText(baby)
        )
        current.visibility = if (baby.isCurrent) View.VISIBLE else View.GONE

        // An empty avatarPath sends no image request, so the row keeps whatever the layout shows.
        if (baby.avatarPath.isNotEmpty()) {
            Coil.imageLoader(avatar.context).enqueue(
                ImageRequest.Builder(avatar.context)
                    .data(baby.avatarPath)
                    .target(avatar)
                    .crossfade(true)
                    .placeholder(R.drawable.ic_baby_avatar_placeholder)
                    .error(R.drawable.ic_baby_avatar_placeholder)
                    .build()
            )
        }

        view.setOnClickListener { switchTo(baby) }
        view.findViewById<TextView>(R.id.btn_delete)
            .setOnClickListener { confirmDelete(baby) }
        return view
    }

    private fun switchTo(baby: BabyProfile) {
        // Tapping the baby that is already current does nothing and makes no repository call.
        if (baby.isCurrent) return
        // Without a session the switch is deferred into requireLogin's callback instead of being
        // attempted.
        if (!AuthGuard.isLoggedIn()) {
            requireLogin { doSwitchTo(baby) }
            return
        }
        doSwitchTo(baby)
    }

    private fun doSwitchTo(baby: BabyProfile) {
        lifecycleScope.launch {
            val r = BabyRepository.switchTo(baby.id)
            if (r.isSuccess) {
                Toast.makeText(
                    this@MultiBabyActivity,
                    getString(R.string.multi_baby_switched, baby.nickname),
                    Toast.LENGTH_SHORT
                ).show()
                render()
            }
            // A Result holds either a value or an exception, so only one of the success block and
            // this block acts; the auth retry goes back through switchTo, so the isCurrent and
            // login checks run again.
            r.exceptionOrNull()?.let {
                if (AuthRequiredException.isAuthRequired(it)) {
                    onAuthRequired { switchTo(baby) }
                } else {
                    Toast.makeText(this@MultiBabyActivity, R.string.multi_baby_switch_failed, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun confirmDelete(baby: BabyProfile) {
        // The last remaining profile can't be deleted; this is checked before login so the user
        // isn't sent to log in for an action that would be refused.
        if (BabyRepository.all().size <= 1) {
            Toast.makeText(this, R.string.multi_baby_keep_one, Toast.LENGTH_SHORT).show()
            return
        }
        if (!AuthGuard.isLoggedIn()) {
            // After login confirmDelete runs again, repeating the count check and then showing the
            // dialog.
            requireLogin { confirmDelete(baby) }
            return
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.multi_baby_delete_confirm_title)
            .setMessage(getString(R.string.multi_baby_delete_confirm_message, baby.nickname))
            .setPositiveButton(R.string.common_delete) { _, _ -> doDelete(baby) }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    private fun doDelete(baby: BabyProfile) {
        lifecycleScope.launch {
            val r = BabyRepository.delete(baby.id)
            if (r.isSuccess) {
                Toast.makeText(this@MultiBabyActivity, R.string.multi_baby_deleted, Toast.LENGTH_SHORT).show()
                render()
            }
            r.exceptionOrNull()?.let {
                if (AuthRequiredException.isAuthRequired(it)) {
                    // The retry calls doDelete directly, skipping the dialog because the user
                    // already confirmed.
                    onAuthRequired { doDelete(baby) }
                } else {
                    Toast.makeText(this@MultiBabyActivity, R.string.multi_baby_delete_failed, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Gender code 1 maps to boy and 2 to girl; any other value, such as 0, shows the unknown text.
     */
    private fun genderText(baby: BabyProfile) = getString(
        when (baby.gender) {
            1 -> R.string.gender_boy
            2 -> R.string.gender_girl
            else -> R.string.gender_unknown
        }
    )

    /**
     * A full-width view whose height comes from the hairline_height dimension, used as a row
     * separator.
     */
    private fun divider() = View(this).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            resources.getDimensionPixelSize(R.dimen.hairline_height)
        )
        setBackgroundColor(getColor(R.color.hairline_divider))
    }
}
