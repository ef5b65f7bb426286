/*
 * Gives typed access to the special record layout: a LinearLayout root holding summary, title and
 * value TextViews. The inflate methods produce the layout root and pass it to bind. bind finds the
 * three children by id and returns an instance only when all are present.
 */
package com.calvibex.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvibex.schedule.R;

public final class ItemSpecialRecordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvSpecialSummary;

  @NonNull
  public final TextView tvSpecialTitle;

  @NonNull
  public final TextView tvSpecialValue;

  private ItemSpecialRecordBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvSpecialSummary, @NonNull TextView tvSpecialTitle,
      @NonNull TextView tvSpecialValue) {
    this.rootView = rootView;
    this.tvSpecialSummary = tvSpecialSummary;
    this.tvSpecialTitle = tvSpecialTitle;
    this.tvSpecialValue = tvSpecialValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSpecialRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSpecialRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach false makes inflate return the layout root, not parent. The attach itself happens
    // next and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_special_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSpecialRecordBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order summary, title, value, and each stores its id first. A break
    // therefore leaves the first missing id: for example tv_special_title when title and value are
    // both absent.
    missingId: {
      id = R.id.tv_special_summary;
      TextView tvSpecialSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSpecialSummary == null) {
        break missingId;
      }

      id = R.id.tv_special_title;
      TextView tvSpecialTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSpecialTitle == null) {
        break missingId;
      }

      id = R.id.tv_special_value;
      TextView tvSpecialValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSpecialValue == null) {
        break missingId;
      }

      return new ItemSpecialRecordBinding((LinearLayout) rootView, tvSpecialSummary, tvSpecialTitle,
          tvSpecialValue);
    }
    // The message carries the resource name of that id, so the missing view can be found in the
    // layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
