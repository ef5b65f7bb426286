/*
 * Builds the profile tab: a user card, three counters, a horizontal baby list, two ledger cards
 * and several grouped rows of tools, help and other links, and keeps them in step with the view
 * model and the login status. onViewCreated looks up the views first. It then fills each
 * LinearLayout group through iconRow and addRow, and last starts collecting MineViewModel.state.
 * Each emission runs render, which updates the counters, the baby list, the ledger amounts, the
 * tag count and the avatar. Text that depends on login is rebuilt apart from the state by
 * refreshLoginState, on resume, after login succeeds, on the not-logged-in callback and after
 * logout.
 */
package com.calvibex.schedule.ui.mine

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.calvibex.schedule.R
import com.calvibex.schedule.data.model.SpecialType
import com.calvibex.schedule.data.repository.BabyRepository
import com.calvibex.schedule.data.repository.LocalDataCleaner
import com.calvibex.schedule.data.repository.SettingsRepository
import com.calvibex.schedule.data.repository.SyncCoordinator
import com.calvibex.schedule.ui.adapter.FamilyBabyAdapter
import com.calvibex.schedule.ui.baby.BabyProfileActivity
import com.calvibex.schedule.ui.baby.MultiBabyActivity
import com.calvibex.schedule.ui.base.SyncFragment
import com.calvibex.schedule.ui.base.SyncViewModel
import com.calvibex.schedule.ui.help.HelpActivity
import com.calvibex.schedule.ui.milestone.MilestoneLibraryActivity
import com.calvibex.schedule.ui.record.RecordSearchActivity
import com.calvibex.schedule.ui.settings.GeneralSettingsActivity
import com.calvibex.schedule.ui.special.SpecialFormatter
import com.calvibex.schedule.ui.special.SpecialListActivity
import com.calvibex.schedule.ui.webview.WebViewActivity
import com.calvibex.schedule.ui.widget.SectionHeaderView
import com.calvibex.schedule.ui.widget.SettingRowView
import com.calvibex.schedule.util.UserPrefs
import kotlinx.coroutines.launch

/**
 * Hands its MineViewModel to the SyncFragment base as syncViewModel, so the base and render work
 * on the same instance. Both base flags are set to false.
 */
class MineFragment : SyncFragment() {

    private val viewModel: MineViewModel by viewModels()
    override val syncViewModel: SyncViewModel get() = viewModel

    /**
     * Every lateinit view and group is assigned in bindViews, which onViewCreated calls first;
     * reading one before that throws UninitializedPropertyAccessException.
     */
    private lateinit var helpGroup: LinearLayout
    private lateinit var otherGroup: LinearLayout
    private lateinit var userInfoView: TextView
    private lateinit var loginHintView: TextView
    private lateinit var logoutView: TextView
    private lateinit var daysView: TextView
    private lateinit var recordView: TextView
    private lateinit var photoView: TextView
    private lateinit var icpView: TextView
    private lateinit var avatarView: ImageView
    private lateinit var babyGroup: LinearLayout
    private lateinit var toolGroup: LinearLayout
    private lateinit var babyAdapter: FamilyBabyAdapter
    /**
     * Nullable because buildToolGroup creates these rows after the first lookup of views; render
     * rebinds their text and skips them while they are still null.
     */
    private var tagRow: SettingRowView? = null
    private var milestoneRow: SettingRowView? = null
    override val useBlockingStateOverlay: Boolean = false
    override val showGuestContent: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    /**
     * The order of these calls matters: bindViews must run before the bind and build steps that
     * read the lateinit fields. observeState comes last so that the first render finds every row
     * and the adapter in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        bindHeaders(view)
        bindUserCard(view)
        bindBabyRow(view)
        bindLedgers(view)
        buildBabyGroup()
        buildToolGroup()
        buildHelpGroup()
        buildOtherGroup()
        bindIcp()
        observeState()
    }

    /**
     * Login status can change on other screens, so the card text is recomputed on every resume
     * rather than taken from the state flow.
     */
    override fun onResume() {
        super.onResume()
        refreshLoginState()
    }

    private fun bindViews(view: View) {
        userInfoView = view.findViewById(R.id.tv_user_info)
        loginHintView = view.findViewById(R.id.tv_login_hint)
        logoutView = view.findViewById(R.id.ll_logout)
        daysView = view.findViewById(R.id.tv_days_with_baby)
        recordView = view.findViewById(R.id.tv_record_total)
        photoView = view.findViewById(R.id.tv_photo_total)
        icpView = view.findViewById(R.id.tv_icp)
        avatarView = view.findViewById(R.id.iv_user_avatar)

        babyGroup = view.findViewById(R.id.ll_baby_group)
        toolGroup = view.findViewById(R.id.ll_tool_group)
        helpGroup = view.findViewById(R.id.ll_help_group)
        otherGroup = view.findViewById(R.id.ll_other_group)
    }

    private fun bindHeaders(view: View) {
        view.findViewById<SectionHeaderView>(R.id.header_baby).setTitle(getString(R.string.mine_baby_section))
        view.findViewById<SectionHeaderView>(R.id.header_ledger).setTitle(getString(R.string.mine_ledger_section))
        view.findViewById<SectionHeaderView>(R.id.header_tool).setTitle(getString(R.string.mine_tool_section))
        view.findViewById<SectionHeaderView>(R.id.header_help).setTitle(getString(R.string.mine_help_section))
        view.findViewById<SectionHeaderView>(R.id.header_other).setTitle(getString(R.string.mine_other_section))
    }

    private fun bindUserCard(view: View) {
        view.findViewById<LinearLayout>(R.id.ll_user_info).setOnClickListener {
            // The whole card acts as a button: a logged-in user gets the logout confirmation,
            // anyone else is sent to login.
            if (UserPrefs.isLoggedIn()) showLogoutConfirm() else goLogin()
        }
        logoutView.setOnClickListener { showLogoutConfirm() }
    }

    private fun bindBabyRow(view: View) {
        // A tap switches the current baby in a coroutine tied to the view lifecycle, and a long
        // press opens that baby's profile; both pass through requireLogin. The add button goes to
        // openMultiBaby with no login check.
        babyAdapter = FamilyBabyAdapter(
            onBabyClick = { baby -> requireLogin { viewLifecycleOwner.lifecycleScope.launch { BabyRepository.switchTo(baby.id) } } },
            onAddClick = { openMultiBaby() },
            onBabyLongClick = { baby -> requireLogin { startActivity(BabyProfileActivity.createIntent(requireContext(), baby.id)) } },
        )
        view.findViewById<RecyclerView>(R.id.rv_babies).run {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = babyAdapter
        }
    }

    private fun bindLedgers(view: View) {
        view.findViewById<View>(R.id.card_piggy).setOnClickListener {
            requireLogin { startActivity(SpecialListActivity.createIntent(requireContext(), SpecialType.PIGGY)) }
        }
        view.findViewById<View>(R.id.card_prepaid).setOnClickListener {
            requireLogin { startActivity(SpecialListActivity.createIntent(requireContext(), SpecialType.PREPAID)) }
        }
    }

    private fun bindIcp() {
        val icp = ""
        if (icp.isEmpty()) {
            icpView.visibility = View.GONE
        } else {
            icpView.visibility = View.VISIBLE
            icpView.text = getString(R.string.mine_icp, icp)
        }
    }

    private fun buildBabyGroup() {
        addRow(babyGroup, iconRow(R.drawable.ic_mine_profile, R.string.mine_baby_profile, R.string.mine_baby_profile_desc)) { openBabyProfile() }
        addRow(babyGroup, iconRow(R.drawable.ic_mine_baby, R.string.mine_multi_baby, R.string.mine_multi_baby_desc)) { openMultiBaby() }
    }

    private fun buildToolGroup() {
        addRow(toolGroup, iconRow(R.drawable.ic_search, R.string.mine_find_records, R.string.mine_find_records_desc)) {
            startActivity(Intent(requireContext(), RecordSearchActivity::class.java))
        }
        addRow(toolGroup, iconRow(R.drawable.ic_mine_tag, R.string.mine_outing, R.string.mine_outing_desc)) {
            startActivity(Intent(requireContext(), OutingListActivity::class.java))
        }
        // The switch starts from the repository's value at view creation and reports changes
        // through the view model. render never rebinds this row, so a change made elsewhere shows
        // only when the view is recreated.
        addRow(toolGroup, SettingRowView(requireContext()).apply {
            bindSwitch(
                title = getString(R.string.mine_notify_weekly),
                desc = getString(R.string.mine_notify_weekly_desc),
                checked = SettingsRepository.notifyWeekly.value,
                onCheckedChange = { checked -> viewModel.setNotifyWeekly(checked) },
            )
        })
        // Kept in a field because render later rewrites this row's description with the tag count
        // from the state, replacing the static text set here.
        tagRow = iconRow(R.drawable.ic_mine_tag, R.string.mine_tags, R.string.mine_tags_desc)
        addRow(toolGroup, tagRow!!) {
            startActivity(Intent(requireContext(), TagManagerActivity::class.java))
        }
        milestoneRow = iconRow(R.drawable.ic_mine_milestone, R.string.mine_milestone_lib, R.string.mine_milestone_lib_desc)
        addRow(toolGroup, milestoneRow!!) { openMilestoneLibrary() }
    }

    private fun buildHelpGroup() {
        addRow(helpGroup, iconRow(R.drawable.ic_mine_help, R.string.mine_help, R.string.mine_help_section)) { openHelp() }
        // The description here is literal text, so iconRow takes its CharSequence branch instead
        // of resolving a resource.
        addRow(helpGroup, iconRow(R.drawable.ic_mine_mail, R.string.mine_contact, "support@mail.example")) { sendMail(getString(R.string.mine_contact)) }
        addRow(helpGroup, iconRow(R.drawable.ic_mine_feedback, R.string.mine_feedback, R.string.mine_feedback_desc_hint)) { sendMail(getString(R.string.mine_feedback)) }
    }

    private fun buildOtherGroup() {
        // The version is formatted into the description before iconRow receives it, so this row
        // also uses the CharSequence branch.
        addRow(otherGroup, iconRow(R.drawable.ic_mine_changelog, R.string.mine_changelog, getString(R.string.mine_changelog_version, "1.0.0"))) { showChangelog() }
        addRow(otherGroup, iconRow(R.drawable.ic_mine_about, R.string.mine_about, R.string.mine_about_version)) { showAbout() }
        addRow(otherGroup, iconRow(R.drawable.ic_mine_shield, R.string.mine_privacy_setting, R.string.mine_privacy_desc)) {
            WebViewActivity.start(
                context = requireContext(),
                url = "https://app.example/agreement/privacy",
                title = getString(R.string.privacy_policy_title),
            )
        }
        addRow(otherGroup, iconRow(R.drawable.ic_mine_shield, R.string.mine_user_agreement, R.string.mine_user_agreement_desc)) {
            WebViewActivity.start(
                context = requireContext(),
                url = "https://app.example/agreement/user",
                title = getString(R.string.user_agreement_title),
            )
        }
        addRow(otherGroup, iconRow(R.drawable.ic_mine_settings, R.string.mine_general_setting, R.string.mine_general_setting_desc)) { openGeneralSettings() }
        addRow(otherGroup, iconRow(R.drawable.ic_mine_broom, R.string.mine_clear_cache, R.string.mine_clear_cache_desc)) { clearCache() }
    }

    /**
     * repeatOnLifecycle stops collecting when the view drops below STARTED and starts again on
     * return, so render never runs on a stopped view. Tying the job to viewLifecycleOwner ends it
     * with the view, which can be destroyed while the fragment lives on.
     */
    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { render(it) }
            }
        }
    }

    override fun onRefreshError(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Instead of a separate prompt, the base's not-logged-in signal only resets the card to its
     * logged-out text.
     */
    override fun onNotLoggedIn() {
        refreshLoginState()
    }

    /**
     * The baby list is read straight from the repository, not from the state. It only refreshes
     * when the state emits.
     */
    private fun render(state: MineViewModel.MineState) {
        daysView.text = state.daysWithBaby.toString()
        recordView.text = state.recordCount.toString()
        photoView.text = state.photoCount.toString()
        val baby = state.baby

        // Guards against a render that arrives before bindBabyRow has created the adapter. The
        // selected id is passed as empty when the state holds no baby.
        if (::babyAdapter.isInitialized) {
            babyAdapter.submit(BabyRepository.all(), baby?.id.orEmpty())
        }

        // These two views have no fields, so they are looked up on every render. view is null once
        // the view is gone, and the safe calls then skip the update.
        view?.findViewById<TextView>(R.id.tv_piggy_balance)?.text = SpecialFormatter.amount(state.piggyBalance)
        view?.findViewById<TextView>(R.id.tv_prepaid_remain)?.text = SpecialFormatter.amount(state.prepaidRemaining)

        // The tag row's description becomes the formatted count; a tagCount of 3, for example, is
        // passed as the argument of mine_tag_count.
        tagRow?.bindWithIcon(R.drawable.ic_mine_tag, R.color.brand_primary, getString(R.string.mine_tags), getString(R.string.mine_tag_count, state.tagCount))
        milestoneRow?.bindWithIcon(R.drawable.ic_mine_milestone, R.color.brand_primary, getString(R.string.mine_milestone_lib), getString(R.string.mine_milestone_lib_desc))

        // With a path, Coil loads the avatar circle-cropped into avatarView and shows the
        // placeholder while loading and on error. Without one, the placeholder is set directly, so
        // an earlier baby's picture does not stay after a switch to a baby with no avatar.
        val avatar = baby?.avatarPath.orEmpty()
        if (avatar.isNotEmpty()) {
            val loader = Coil.imageLoader(avatarView.context)
            val request = ImageRequest.Builder(avatarView.context)
                .data(avatar)
                .target(avatarView)
                .crossfade(true)
                .transformations(CircleCropTransformation())
                .placeholder(R.drawable.ic_baby_avatar_placeholder)
                .error(R.drawable.ic_baby_avatar_placeholder)
                .build()
            loader.enqueue(request)
        } else {
            avatarView.setImageResource(R.drawable.ic_baby_avatar_placeholder)
        }
    }

    /**
     * The isAdded check lets a call that arrives after detach return early, since getString needs
     * an attached context. The title prefers the current baby's nickname. If that is blank, a
     * logged-in user sees the masked phone in both text views, and a guest sees the not-logged-in
     * text above the login prompt.
     */
    private fun refreshLoginState() {
        if (!isAdded) return
        val baby = BabyRepository.current()
        val babyNickname = baby?.nickname.orEmpty()
        if (UserPrefs.isLoggedIn()) {
            val phone = UserPrefs.maskPhone(UserPrefs.userPhone)
            userInfoView.text = babyNickname.ifBlank { phone }
            loginHintView.text = phone
            logoutView.visibility = View.VISIBLE
        } else {
            userInfoView.text = babyNickname.ifBlank { getString(R.string.mine_not_logged_in) }
            loginHintView.text = getString(R.string.mine_login_now)
            logoutView.visibility = View.GONE
        }
    }

    private fun goLogin() = launchLogin()

    override fun onLoginSucceeded() {
        super.onLoginSucceeded()
        refreshLoginState()
    }

    /**
     * Clears local data, the stored user prefs and the sync state. Only then does it rebuild the
     * card, so refreshLoginState reads the cleared prefs and shows the guest layout with the
     * logout row hidden.
     */
    private fun logout() {
        LocalDataCleaner.clearAll()
        UserPrefs.clear()
        SyncCoordinator.resetState()
        refreshLoginState()
        Toast.makeText(requireContext(), R.string.mine_logout_done, Toast.LENGTH_SHORT).show()
    }

    /**
     * Logout runs only from the confirm button; cancel dismisses the dialog and does nothing else.
     */
    private fun showLogoutConfirm() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.mine_logout_confirm_title)
            .setMessage(R.string.mine_logout_confirm_message)
            .setPositiveButton(R.string.common_confirm) { _, _ -> logout() }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    /**
     * Uses whichever baby the repository reports as current at tap time, not the baby held in the
     * latest state.
     */
    private fun openBabyProfile() {
        val babyId = BabyRepository.currentId()
        startActivity(BabyProfileActivity.createIntent(requireContext(), babyId))
    }

    private fun openMultiBaby() {
        // 多宝：弹简版切换对话框 + 跳多宝页
        val babies = BabyRepository.all()
        // With zero or one baby there is nothing to switch to, so this goes straight to the
        // management screen.
        if (babies.size <= 1) {
            startActivity(Intent(requireContext(), MultiBabyActivity::class.java))
            return
        }
        // The names keep the order of babies, so the tapped index maps back to the matching
        // profile; tapping the second name, for example, switches to babies[1].
        val names = babies.map { it.nickname }.toTypedArray()
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.home_baby_switch)
            .setItems(names) { _, idx ->
                val profile = babies[idx]
                // switchTo returns a Result. Success shows a toast with the nickname and failure
                // shows a generic toast. The coroutine belongs to the view lifecycle, so it is
                // cancelled if the view is destroyed during the switch.
                viewLifecycleOwner.lifecycleScope.launch {
                    val result = BabyRepository.switchTo(profile.id)
                    if (result.isSuccess) Toast.makeText(requireContext(), getString(R.string.multi_baby_switched, profile.nickname), Toast.LENGTH_SHORT).show()
                    result.exceptionOrNull()?.let { Toast.makeText(requireContext(), R.string.multi_baby_switch_failed, Toast.LENGTH_SHORT).show() }
                }
            }
            .setNeutralButton(R.string.multi_baby_manage) { _, _ ->
                startActivity(Intent(requireContext(), MultiBabyActivity::class.java))
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    private fun openMilestoneLibrary() {
        startActivity(Intent(requireContext(), MilestoneLibraryActivity::class.java))
    }

    private fun openHelp() {
        startActivity(Intent(requireContext(), HelpActivity::class.java))
    }

    private fun openGeneralSettings() {
        startActivity(Intent(requireContext(), GeneralSettingsActivity::class.java))
    }

    private fun showTagManager() {
        val tags = SettingsRepository.allTags()
        if (tags.isEmpty()) { showComingSoon(); return }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.mine_tags)
            .setItems(tags.toTypedArray(), null)
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    private fun showChangelog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.mine_changelog)
            .setMessage(R.string.mine_changelog_message)
            .setPositiveButton(R.string.common_confirm, null)
            .show()
    }

    private fun showAbout() {
        val icp = ""
        val message = if (icp.isEmpty())
            getString(R.string.mine_about_message_no_icp, "1.0.0", "support@mail.example")
        else
            getString(R.string.mine_about_message, "1.0.0", icp, "support@mail.example")
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.mine_about)
            .setMessage(message)
            .setPositiveButton(R.string.common_confirm, null)
            .show()
    }

    /**
     * ACTION_SENDTO with a mailto URI leaves the choice to apps that handle mail. When no such app
     * exists, startActivity throws ActivityNotFoundException and the address is shown in a long
     * toast instead.
     */
    private fun sendMail(subject: String) {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:support@mail.example")
            putExtra(Intent.EXTRA_SUBJECT, subject)
        }
        try { startActivity(intent) } catch (_: ActivityNotFoundException) {
            Toast.makeText(requireContext(), "support@mail.example", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Clears the memory cache and disk cache of the shared Coil loader for the application
     * context. Either cache may be absent, hence the safe calls. Records and preferences are left
     * alone.
     */
    private fun clearCache() {
        val appCtx = requireContext().applicationContext
        Coil.imageLoader(appCtx).memoryCache?.clear()
        Coil.imageLoader(appCtx).diskCache?.clear()
        Toast.makeText(requireContext(), R.string.mine_cache_cleared, Toast.LENGTH_SHORT).show()
    }

    private fun showComingSoon() {
        Toast.makeText(requireContext(), R.string.common_coming_soon, Toast.LENGTH_SHORT).show()
    }

    /**
     * desc accepts a string resource id or ready text. An Int is resolved with getString, a
     * CharSequence is used as it is, and any other value leaves the row with no description.
     */
    private fun iconRow(iconRes: Int, titleRes: Int, desc: Any): SettingRowView {
        return SettingRowView(requireContext()).apply {
            bindWithIcon(
                iconRes = iconRes,
                iconTintRes = R.color.brand_primary,
                title = getString(titleRes),
                desc = when (desc) { is Int -> getString(desc); is CharSequence -> desc; else -> null },
            )
        }
    }

    /**
     * A divider goes in only before the second and later rows, so a group of three rows gets two
     * dividers and none on top. The listener is set even when onClick is null, so such a row
     * responds to taps but does nothing.
     */
    private fun addRow(container: LinearLayout, row: View, onClick: (() -> Unit)? = null) {
        if (container.childCount > 0) container.addView(divider())
        row.setOnClickListener { onClick?.invoke() }
        container.addView(row)
    }

    /**
     * A full-width hairline whose height comes from the hairline_height dimension and whose colour
     * comes from hairline_divider.
     */
    private fun divider(): View {
        return View(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.hairline_height),
            )
            setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.hairline_divider))
        }
    }
}
