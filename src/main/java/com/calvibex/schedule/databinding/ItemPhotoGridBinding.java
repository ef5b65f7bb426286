/*
 * Wraps the photo grid item layout, whose root view is itself the ImageView, in typed fields. Both
 * inflate methods end in bind, and bind can also be called directly on an existing view. Either
 * way, rootView and ivPhoto end up as the same ImageView object.
 */
package com.calvibex.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvibex.schedule.R;

public final class ItemPhotoGridBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView ivPhoto;

  private ItemPhotoGridBinding(@NonNull ImageView rootView, @NonNull ImageView ivPhoto) {
    this.rootView = rootView;
    this.ivPhoto = ivPhoto;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPhotoGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPhotoGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the next step. If attachToParent is true and parent is null, addView
    // throws.
    View root = inflater.inflate(R.layout.item_photo_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPhotoGridBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another type throws ClassCastException here.
    ImageView ivPhoto = (ImageView) rootView;

    return new ItemPhotoGridBinding((ImageView) rootView, ivPhoto);
  }
}
