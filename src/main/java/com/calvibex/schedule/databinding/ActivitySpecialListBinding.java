/*
 * Binds thirteen required descendants of the activity_special_list layout, including a
 * LabeledFabView, a RecyclerView and three numbered pairs of text views. Inflating delegates to
 * bind, which resolves the thirteen ids in a fixed order. bind constructs the binding only when
 * every view is found; on the first miss it throws with that id's resource name. Because
 * construction is all-or-nothing, each public field stays non-null for the life of the object.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvibex.schedule.R;
import com.calvibex.schedule.ui.widget.LabeledFabView;

/**
 * Typed references to the views of R.layout.activity_special_list, whose root is a FrameLayout.
 */
public final class ActivitySpecialListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LabeledFabView fabAdd;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout llStats;

  @NonNull
  public final RecyclerView rvRecords;

  @NonNull
  public final FrameLayout topBar;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvStatLabel1;

  @NonNull
  public final TextView tvStatLabel2;

  @NonNull
  public final TextView tvStatLabel3;

  @NonNull
  public final TextView tvStatValue1;

  @NonNull
  public final TextView tvStatValue2;

  @NonNull
  public final TextView tvStatValue3;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this, and only with thirteen views it has already found, so none of the public
   * fields can be null.
   */
  private ActivitySpecialListBinding(@NonNull FrameLayout rootView,
      @NonNull LabeledFabView fabAdd, @NonNull ImageView ivBack, @NonNull LinearLayout llStats,
      @NonNull RecyclerView rvRecords, @NonNull FrameLayout topBar, @NonNull TextView tvEmpty,
      @NonNull TextView tvStatLabel1, @NonNull TextView tvStatLabel2, @NonNull TextView tvStatLabel3,
      @NonNull TextView tvStatValue1, @NonNull TextView tvStatValue2, @NonNull TextView tvStatValue3,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.fabAdd = fabAdd;
    this.ivBack = ivBack;
    this.llStats = llStats;
    this.rvRecords = rvRecords;
    this.topBar = topBar;
    this.tvEmpty = tvEmpty;
    this.tvStatLabel1 = tvStatLabel1;
    this.tvStatLabel2 = tvStatLabel2;
    this.tvStatLabel3 = tvStatLabel3;
    this.tvStatValue1 = tvStatValue1;
    this.tvStatValue2 = tvStatValue2;
    this.tvStatValue3 = tvStatValue3;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Typed as FrameLayout rather than View because bind cast the root before constructing, so
    // callers can use FrameLayout methods without casting again.
    return rootView;
  }

  @NonNull
  public static ActivitySpecialListBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached, and its layout_ attributes are not applied as layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySpecialListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only layout params come from parent during inflation. Attaching is done by addView, which
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_special_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySpecialListBinding bind(@NonNull View rootView) {
    int id;
    // The stat views are checked as all three labels, then all three values. If everything through
    // tv_stat_value_1 is found and tv_stat_value_2 is missing, id is R.id.tv_stat_value_2 at the
    // break. Only tv_stat_value_3 and tv_title are then left unchecked.
    missingId: {
      id = R.id.fab_add;
      LabeledFabView fabAdd = ViewBindings.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ll_stats;
      LinearLayout llStats = ViewBindings.findChildViewById(rootView, id);
      if (llStats == null) {
        break missingId;
      }

      id = R.id.rv_records;
      // The lookup matches on id only. A view under rv_records that is not a RecyclerView
      // therefore fails this assignment with ClassCastException instead of reaching the missing-id
      // message.
      RecyclerView rvRecords = ViewBindings.findChildViewById(rootView, id);
      if (rvRecords == null) {
        break missingId;
      }

      id = R.id.top_bar;
      FrameLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tv_stat_label_1;
      TextView tvStatLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (tvStatLabel1 == null) {
        break missingId;
      }

      id = R.id.tv_stat_label_2;
      TextView tvStatLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (tvStatLabel2 == null) {
        break missingId;
      }

      id = R.id.tv_stat_label_3;
      TextView tvStatLabel3 = ViewBindings.findChildViewById(rootView, id);
      if (tvStatLabel3 == null) {
        break missingId;
      }

      id = R.id.tv_stat_value_1;
      TextView tvStatValue1 = ViewBindings.findChildViewById(rootView, id);
      if (tvStatValue1 == null) {
        break missingId;
      }

      id = R.id.tv_stat_value_2;
      TextView tvStatValue2 = ViewBindings.findChildViewById(rootView, id);
      if (tvStatValue2 == null) {
        break missingId;
      }

      id = R.id.tv_stat_value_3;
      TextView tvStatValue3 = ViewBindings.findChildViewById(rootView, id);
      if (tvStatValue3 == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed. A layout whose top element is not a
      // FrameLayout fails this cast with ClassCastException.
      return new ActivitySpecialListBinding((FrameLayout) rootView, fabAdd, ivBack, llStats,
          rvRecords, topBar, tvEmpty, tvStatLabel1, tvStatLabel2, tvStatLabel3, tvStatValue1,
          tvStatValue2, tvStatValue3, tvTitle);
    }
    // For a missing tv_stat_value_2 the message reads "Missing required view with ID:
    // com.calvibex.schedule:id/tv_stat_value_2".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
