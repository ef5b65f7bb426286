/*
 * Gives typed access to the record row layout: a LinearLayout root holding a thumbnail ImageView,
 * a type icon ImageView, and mood, summary, time and title TextViews. Both inflate methods inflate
 * the layout unattached and pass its root to bind. bind looks up the six children in a fixed order
 * and builds the binding only when every one is found. Otherwise it throws, naming the first
 * missing id.
 */
package com.calvibex.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvibex.schedule.R;

public final class ItemRecordRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivThumb;

  @NonNull
  public final ImageView ivTypeIcon;

  @NonNull
  public final TextView tvMood;

  @NonNull
  public final TextView tvRecordSummary;

  @NonNull
  public final TextView tvRecordTime;

  @NonNull
  public final TextView tvRecordTitle;

  private ItemRecordRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivThumb,
      @NonNull ImageView ivTypeIcon, @NonNull TextView tvMood, @NonNull TextView tvRecordSummary,
      @NonNull TextView tvRecordTime, @NonNull TextView tvRecordTitle) {
    this.rootView = rootView;
    this.ivThumb = ivThumb;
    this.ivTypeIcon = ivTypeIcon;
    this.tvMood = tvMood;
    this.tvRecordSummary = tvRecordSummary;
    this.tvRecordTime = tvRecordTime;
    this.tvRecordTitle = tvRecordTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecordRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecordRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes inflate return the layout root rather than parent, which
    // is what bind needs. A null parent with attachToParent true throws in addView.
    View root = inflater.inflate(R.layout.item_record_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecordRowBinding bind(@NonNull View rootView) {
    int id;
    // The lookups stop at the first miss. If tv_mood and tv_record_time were both absent, the
    // break after tv_mood leaves id set to tv_mood, and that is the only name reported.
    missingId: {
      id = R.id.iv_thumb;
      ImageView ivThumb = ViewBindings.findChildViewById(rootView, id);
      if (ivThumb == null) {
        break missingId;
      }

      id = R.id.iv_type_icon;
      ImageView ivTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivTypeIcon == null) {
        break missingId;
      }

      id = R.id.tv_mood;
      TextView tvMood = ViewBindings.findChildViewById(rootView, id);
      if (tvMood == null) {
        break missingId;
      }

      id = R.id.tv_record_summary;
      TextView tvRecordSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordSummary == null) {
        break missingId;
      }

      id = R.id.tv_record_time;
      TextView tvRecordTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordTime == null) {
        break missingId;
      }

      id = R.id.tv_record_title;
      TextView tvRecordTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordTitle == null) {
        break missingId;
      }

      // The root is cast only here, after all six lookups. A root that is not a LinearLayout
      // throws ClassCastException rather than the missing-view error.
      return new ItemRecordRowBinding((LinearLayout) rootView, ivThumb, ivTypeIcon, tvMood,
          tvRecordSummary, tvRecordTime, tvRecordTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
