/*
 * Base for tab fragments that sync whenever shown: onStart and unhiding both ask the SyncViewModel
 * to sync, and the view collects syncState while started, mapping each state to the overlay and to
 * subclass hooks. The overlay exists only when blocking is on and the root is a FrameLayout;
 * otherwise each overlay call is skipped by the null check. Login goes through a shared LoginFlow
 * whose success syncs again.
 */
package com.calvibex.schedule.ui.base

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.calvibex.schedule.databinding.ViewPageStateBinding
import com.calvibex.schedule.ui.widget.PageStateView
import kotlinx.coroutines.launch

/**
 * 带同步的页面：显示时同步本页数据；FrameLayout 根布局上盖一层 PageStateView，
 * 显示加载中、出错重试与未登录。MainActivity 显示、隐藏各 Tab，所以 onHiddenChanged(false) 也会同步。
 */
abstract class SyncFragment : Fragment() {

    abstract val syncViewModel: SyncViewModel

    /** 用状态层盖住内容 */
    open val useBlockingStateOverlay: Boolean = true

    /** 未登录时仍显示页面内容（游客文案），不盖未登录层 */
    open val showGuestContent: Boolean = true

    private var pageState: PageStateView? = null

    /**
     * Constructed with the fragment so the result launcher is registered before the fragment is
     * created.
     */
    private val loginFlow = LoginFlow(this, { requireContext() }) { onLoginSucceeded() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (useBlockingStateOverlay && view is FrameLayout) {
            pageState = ViewPageStateBinding.inflate(layoutInflater, view, true).pageState
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, and the StateFlow then hands
            // its current value to render again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                syncViewModel.syncState.collect { render(it) }
            }
        }
    }

    override fun onDestroyView() {
        // Drops the overlay reference so it does not outlive the view hierarchy.
        pageState = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // A hidden tab skips the sync here; onHiddenChanged syncs it when shown.
        if (!isHidden) syncViewModel.requestSync()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) syncViewModel.requestSync()
    }

    private fun render(state: SyncViewModel.SyncState) {
        when (state) {
            SyncViewModel.SyncState.Idle, SyncViewModel.SyncState.Done -> pageState?.hide()
            SyncViewModel.SyncState.Loading -> pageState?.showLoading()
            is SyncViewModel.SyncState.Error -> {
                pageState?.showError(state.message) { syncViewModel.requestSync() }
                onRefreshError(state.message)
            }
            SyncViewModel.SyncState.NotLoggedIn -> {
                if (showGuestContent) pageState?.hide() else pageState?.showNotLoggedIn { launchLogin() }
                onNotLoggedIn()
            }
            SyncViewModel.SyncState.SessionExpired -> {
                pageState?.hide()
                // Login success calls onLoginSucceeded and then this retry; both request a sync,
                // but the first sets Loading at once, so the second returns without starting
                // another.
                onAuthRequired { syncViewModel.requestSync() }
            }
        }
    }

    open fun onRefreshError(message: String) {}

    open fun onNotLoggedIn() {}

    /** 登录成功：重新同步本页 */
    open fun onLoginSucceeded() {
        syncViewModel.requestSync()
    }

    fun launchLogin() = loginFlow.launch()

    /** 已登录就马上执行；否则先登录，成功后再执行 */
    fun requireLogin(action: () -> Unit) = loginFlow.requireLogin(action)

    /** 后端拒绝了会话：清掉它、提示并去登录，成功后执行 [retry] */
    fun onAuthRequired(retry: () -> Unit) = loginFlow.onAuthRequired(retry)
}
