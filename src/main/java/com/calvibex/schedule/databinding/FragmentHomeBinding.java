/*
 * Binds the fragment_home layout to typed fields in the same way as the growth binding: bind finds
 * 25 required descendants by id, and inflate creates the layout and passes its root to bind. The
 * first missing id aborts binding with a NullPointerException that names that id, so an instance
 * exists only when every field is set. The fields are final and public, so callers read views
 * straight from the instance. getRoot returns the FrameLayout that all lookups were made under.
 */
package com.calvibex.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.LineChart;
import com.calvibex.schedule.R;
import com.calvibex.schedule.ui.widget.SceneDateBarView;
import com.calvibex.schedule.ui.widget.SectionHeaderView;

public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Holds the bound root; its declared type matches the cast in bind, so this layout's top-level
   * view must be a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnActionCare;

  @NonNull
  public final TextView btnActionFeed;

  @NonNull
  public final TextView btnActionMedicine;

  @NonNull
  public final TextView btnActionStool;

  @NonNull
  public final TextView btnChangeInterval;

  @NonNull
  public final TextView btnDismissFeed;

  @NonNull
  public final TextView btnNextFeedGo;

  @NonNull
  public final TextView btnSwitchBaby;

  @NonNull
  public final LinearLayout cardNextFeed;

  /**
   * An MPAndroidChart LineChart; whatever view carries chart_feed_week in the layout must be of
   * this type.
   */
  @NonNull
  public final LineChart chartFeedWeek;

  @NonNull
  public final SceneDateBarView dateBar;

  @NonNull
  public final SectionHeaderView headerKnowledge;

  @NonNull
  public final SectionHeaderView headerQuick;

  @NonNull
  public final SectionHeaderView headerRecent;

  @NonNull
  public final ImageView ivAvatar;

  /**
   * A RecyclerView bound only as a view here; adapter and layout manager setup are left to the
   * caller.
   */
  @NonNull
  public final RecyclerView rvRecent;

  /**
   * Found through a child lookup, so this scroll view must sit below the root and cannot be the
   * root itself; the root is bound separately through the cast in bind.
   */
  @NonNull
  public final NestedScrollView scrollHome;

  @NonNull
  public final TextView tvAge;

  @NonNull
  public final TextView tvChartEmpty;

  @NonNull
  public final TextView tvMetricFeeds;

  @NonNull
  public final TextView tvMetricMilk;

  @NonNull
  public final TextView tvMetricSince;

  @NonNull
  public final TextView tvNextFeed;

  @NonNull
  public final TextView tvNickname;

  @NonNull
  public final TextView tvRecentEmpty;

  /**
   * Only bind calls this, after all 25 lookups succeed, and the arguments arrive in this order;
   * keep fields, parameters, assignments and bind's lookups in step when the layout changes.
   */
  private FragmentHomeBinding(@NonNull FrameLayout rootView, @NonNull TextView btnActionCare,
      @NonNull TextView btnActionFeed, @NonNull TextView btnActionMedicine,
      @NonNull TextView btnActionStool, @NonNull TextView btnChangeInterval,
      @NonNull TextView btnDismissFeed, @NonNull TextView btnNextFeedGo,
      @NonNull TextView btnSwitchBaby, @NonNull LinearLayout cardNextFeed,
      @NonNull LineChart chartFeedWeek, @NonNull SceneDateBarView dateBar,
      @NonNull SectionHeaderView headerKnowledge, @NonNull SectionHeaderView headerQuick,
      @NonNull SectionHeaderView headerRecent, @NonNull ImageView ivAvatar,
      @NonNull RecyclerView rvRecent, @NonNull NestedScrollView scrollHome, @NonNull TextView tvAge,
      @NonNull TextView tvChartEmpty, @NonNull TextView tvMetricFeeds,
      @NonNull TextView tvMetricMilk, @NonNull TextView tvMetricSince, @NonNull TextView tvNextFeed,
      @NonNull TextView tvNickname, @NonNull TextView tvRecentEmpty) {
    this.rootView = rootView;
    this.btnActionCare = btnActionCare;
    this.btnActionFeed = btnActionFeed;
    this.btnActionMedicine = btnActionMedicine;
    this.btnActionStool = btnActionStool;
    this.btnChangeInterval = btnChangeInterval;
    this.btnDismissFeed = btnDismissFeed;
    this.btnNextFeedGo = btnNextFeedGo;
    this.btnSwitchBaby = btnSwitchBaby;
    this.cardNextFeed = cardNextFeed;
    this.chartFeedWeek = chartFeedWeek;
    this.dateBar = dateBar;
    this.headerKnowledge = headerKnowledge;
    this.headerQuick = headerQuick;
    this.headerRecent = headerRecent;
    this.ivAvatar = ivAvatar;
    this.rvRecent = rvRecent;
    this.scrollHome = scrollHome;
    this.tvAge = tvAge;
    this.tvChartEmpty = tvChartEmpty;
    this.tvMetricFeeds = tvMetricFeeds;
    this.tvMetricMilk = tvMetricMilk;
    this.tvMetricSince = tvMetricSince;
    this.tvNextFeed = tvNextFeed;
    this.tvNickname = tvNickname;
    this.tvRecentEmpty = tvRecentEmpty;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets default layout params and its layout_ attributes have no
    // effect.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives the root fitting layout params, while false stops the inflater from
    // attaching it; attaching happens below only when asked, so the view is added at most once.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // Requires a non-null parent when true; addView is called on the parent directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Lives outside the labeled block so its value survives a break and tells the code after the
    // block which lookup failed.
    int id;
    // A break from any check below jumps over the return to the error path; only a full run of all
    // 25 checks reaches the constructor.
    missingId: {
      id = R.id.btn_action_care;
      // Descendants are searched and the first match is returned, while rootView itself is not
      // checked. The result is typed by this variable, so a view of the wrong class raises
      // ClassCastException rather than being treated as missing.
      TextView btnActionCare = ViewBindings.findChildViewById(rootView, id);
      if (btnActionCare == null) {
        break missingId;
      }

      // The order is fixed. If btn_action_care exists but btn_action_feed does not, id holds
      // R.id.btn_action_feed at the break, and the 23 lookups after it never run.
      id = R.id.btn_action_feed;
      TextView btnActionFeed = ViewBindings.findChildViewById(rootView, id);
      if (btnActionFeed == null) {
        break missingId;
      }

      id = R.id.btn_action_medicine;
      TextView btnActionMedicine = ViewBindings.findChildViewById(rootView, id);
      if (btnActionMedicine == null) {
        break missingId;
      }

      id = R.id.btn_action_stool;
      TextView btnActionStool = ViewBindings.findChildViewById(rootView, id);
      if (btnActionStool == null) {
        break missingId;
      }

      id = R.id.btn_change_interval;
      TextView btnChangeInterval = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeInterval == null) {
        break missingId;
      }

      id = R.id.btn_dismiss_feed;
      TextView btnDismissFeed = ViewBindings.findChildViewById(rootView, id);
      if (btnDismissFeed == null) {
        break missingId;
      }

      id = R.id.btn_next_feed_go;
      TextView btnNextFeedGo = ViewBindings.findChildViewById(rootView, id);
      if (btnNextFeedGo == null) {
        break missingId;
      }

      id = R.id.btn_switch_baby;
      TextView btnSwitchBaby = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchBaby == null) {
        break missingId;
      }

      id = R.id.card_next_feed;
      LinearLayout cardNextFeed = ViewBindings.findChildViewById(rootView, id);
      if (cardNextFeed == null) {
        break missingId;
      }

      id = R.id.chart_feed_week;
      LineChart chartFeedWeek = ViewBindings.findChildViewById(rootView, id);
      if (chartFeedWeek == null) {
        break missingId;
      }

      id = R.id.date_bar;
      // SceneDateBarView is an app widget, so the view under date_bar must be that class or a
      // subclass.
      SceneDateBarView dateBar = ViewBindings.findChildViewById(rootView, id);
      if (dateBar == null) {
        break missingId;
      }

      id = R.id.header_knowledge;
      SectionHeaderView headerKnowledge = ViewBindings.findChildViewById(rootView, id);
      if (headerKnowledge == null) {
        break missingId;
      }

      id = R.id.header_quick;
      SectionHeaderView headerQuick = ViewBindings.findChildViewById(rootView, id);
      if (headerQuick == null) {
        break missingId;
      }

      id = R.id.header_recent;
      SectionHeaderView headerRecent = ViewBindings.findChildViewById(rootView, id);
      if (headerRecent == null) {
        break missingId;
      }

      id = R.id.iv_avatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.rv_recent;
      RecyclerView rvRecent = ViewBindings.findChildViewById(rootView, id);
      if (rvRecent == null) {
        break missingId;
      }

      id = R.id.scroll_home;
      NestedScrollView scrollHome = ViewBindings.findChildViewById(rootView, id);
      if (scrollHome == null) {
        break missingId;
      }

      id = R.id.tv_age;
      TextView tvAge = ViewBindings.findChildViewById(rootView, id);
      if (tvAge == null) {
        break missingId;
      }

      id = R.id.tv_chart_empty;
      TextView tvChartEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvChartEmpty == null) {
        break missingId;
      }

      id = R.id.tv_metric_feeds;
      TextView tvMetricFeeds = ViewBindings.findChildViewById(rootView, id);
      if (tvMetricFeeds == null) {
        break missingId;
      }

      id = R.id.tv_metric_milk;
      TextView tvMetricMilk = ViewBindings.findChildViewById(rootView, id);
      if (tvMetricMilk == null) {
        break missingId;
      }

      id = R.id.tv_metric_since;
      TextView tvMetricSince = ViewBindings.findChildViewById(rootView, id);
      if (tvMetricSince == null) {
        break missingId;
      }

      id = R.id.tv_next_feed;
      TextView tvNextFeed = ViewBindings.findChildViewById(rootView, id);
      if (tvNextFeed == null) {
        break missingId;
      }

      id = R.id.tv_nickname;
      TextView tvNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvNickname == null) {
        break missingId;
      }

      id = R.id.tv_recent_empty;
      TextView tvRecentEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvRecentEmpty == null) {
        break missingId;
      }

      // Casts the root without checking its type, so a layout whose top-level view is not a
      // FrameLayout throws ClassCastException here after every child lookup has passed.
      return new FragmentHomeBinding((FrameLayout) rootView, btnActionCare, btnActionFeed,
          btnActionMedicine, btnActionStool, btnChangeInterval, btnDismissFeed, btnNextFeedGo,
          btnSwitchBaby, cardNextFeed, chartFeedWeek, dateBar, headerKnowledge, headerQuick,
          headerRecent, ivAvatar, rvRecent, scrollHome, tvAge, tvChartEmpty, tvMetricFeeds,
          tvMetricMilk, tvMetricSince, tvNextFeed, tvNickname, tvRecentEmpty);
    }
    // getResourceName turns the numeric id into its package:type/entry form so the message names
    // the layout id, not a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
