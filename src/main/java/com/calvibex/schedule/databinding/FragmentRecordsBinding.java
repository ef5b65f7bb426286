/*
 * Binds the fragment_records layout to typed, final references for its nine required views, among
 * them a Material ChipGroup and Chip next to plain widgets and a RecyclerView. Either inflate
 * overload inflates the layout and passes its root to bind. bind looks up each ID below that root
 * in alphabetical order of ID name and calls the private constructor only when all nine were
 * found. The first missing ID ends in a NullPointerException naming it, so no binding is created
 * with a null field.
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

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.calvibex.schedule.R;

/**
 * Holds only the root and nine final view references, so it carries no state beyond the one view
 * tree it was bound to.
 */
public final class FragmentRecordsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ChipGroup chipGroupCategory;

  @NonNull
  public final Chip chipStarOnly;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final LinearLayout llEmpty;

  @NonNull
  public final LinearLayout llFilterBar;

  @NonNull
  public final RecyclerView rvRecords;

  @NonNull
  public final TextView tvClearFilter;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvFilterBar;

  private FragmentRecordsBinding(@NonNull FrameLayout rootView,
      @NonNull ChipGroup chipGroupCategory, @NonNull Chip chipStarOnly, @NonNull ImageView ivSearch,
      @NonNull LinearLayout llEmpty, @NonNull LinearLayout llFilterBar,
      @NonNull RecyclerView rvRecords, @NonNull TextView tvClearFilter, @NonNull TextView tvEmpty,
      @NonNull TextView tvFilterBar) {
    this.rootView = rootView;
    this.chipGroupCategory = chipGroupCategory;
    this.chipStarOnly = chipStarOnly;
    this.ivSearch = ivSearch;
    this.llEmpty = llEmpty;
    this.llFilterBar = llFilterBar;
    this.rvRecords = rvRecords;
    this.tvClearFilter = tvClearFilter;
    this.tvEmpty = tvEmpty;
    this.tvFilterBar = tvFilterBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecordsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecordsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by hand below, so the
    // returned binding wraps this layout's root, not the parent that inflate would return on
    // attach.
    View root = inflater.inflate(R.layout.fragment_records, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecordsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID kept for the error message.
    int id;
    missingId: {
      id = R.id.chip_group_category;
      // The generic lookup casts the match to ChipGroup at this assignment, so a view of another
      // class under this ID throws ClassCastException instead of being reported as missing.
      ChipGroup chipGroupCategory = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupCategory == null) {
        break missingId;
      }

      id = R.id.chip_star_only;
      Chip chipStarOnly = ViewBindings.findChildViewById(rootView, id);
      if (chipStarOnly == null) {
        break missingId;
      }

      id = R.id.iv_search;
      ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.ll_empty;
      LinearLayout llEmpty = ViewBindings.findChildViewById(rootView, id);
      if (llEmpty == null) {
        break missingId;
      }

      id = R.id.ll_filter_bar;
      LinearLayout llFilterBar = ViewBindings.findChildViewById(rootView, id);
      if (llFilterBar == null) {
        break missingId;
      }

      id = R.id.rv_records;
      RecyclerView rvRecords = ViewBindings.findChildViewById(rootView, id);
      if (rvRecords == null) {
        break missingId;
      }

      id = R.id.tv_clear_filter;
      TextView tvClearFilter = ViewBindings.findChildViewById(rootView, id);
      if (tvClearFilter == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tv_filter_bar;
      TextView tvFilterBar = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterBar == null) {
        break missingId;
      }

      // Reached only after all nine checks pass; the cast requires the layout's root element to be
      // a FrameLayout.
      return new FragmentRecordsBinding((FrameLayout) rootView, chipGroupCategory, chipStarOnly,
          ivSearch, llEmpty, llFilterBar, rvRecords, tvClearFilter, tvEmpty, tvFilterBar);
    }
    // If both ll_empty and tv_empty are absent, id still holds the ll_empty ID, because the
    // lookups stopped there, and the message names only that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
