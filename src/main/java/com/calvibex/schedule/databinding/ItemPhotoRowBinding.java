/*
 * Wraps the photo row item layout, whose root is itself a LinearLayout, in typed fields. Both
 * inflate methods end in bind, which callers may also use on an existing view. rootView and
 * llPhotoRow always refer to the same LinearLayout.
 */
package com.calvibex.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvibex.schedule.R;

public final class ItemPhotoRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llPhotoRow;

  private ItemPhotoRowBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llPhotoRow) {
    this.rootView = rootView;
    this.llPhotoRow = llPhotoRow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPhotoRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPhotoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only for layout params, and the attach happens below. If attachToParent
    // is true and parent is null, addView throws.
    View root = inflater.inflate(R.layout.item_photo_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPhotoRowBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException here.
    LinearLayout llPhotoRow = (LinearLayout) rootView;

    return new ItemPhotoRowBinding((LinearLayout) rootView, llPhotoRow);
  }
}
