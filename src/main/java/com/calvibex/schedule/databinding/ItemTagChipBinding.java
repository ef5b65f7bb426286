/*
 * Wraps the tag chip item layout, whose root is itself a Material Chip, in typed fields. The
 * inflate methods end in bind, which casts the root, so rootView and chipTag are always the same
 * Chip.
 */
package com.calvibex.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.chip.Chip;
import com.calvibex.schedule.R;

public final class ItemTagChipBinding implements ViewBinding {
  @NonNull
  private final Chip rootView;

  @NonNull
  public final Chip chipTag;

  private ItemTagChipBinding(@NonNull Chip rootView, @NonNull Chip chipTag) {
    this.rootView = rootView;
    this.chipTag = chipTag;
  }

  @Override
  @NonNull
  public Chip getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTagChipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTagChipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the chip itself. If attachToParent is true and parent is null,
    // addView throws.
    View root = inflater.inflate(R.layout.item_tag_chip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTagChipBinding bind(@NonNull View rootView) {
    // This explicit check is needed because the annotation alone does not stop a null argument at
    // runtime.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a Chip throws ClassCastException here.
    Chip chipTag = (Chip) rootView;

    return new ItemTagChipBinding((Chip) rootView, chipTag);
  }
}
