/*
 * Wraps the page state layout, whose root is itself a PageStateView, in typed fields. The inflate
 * methods end in bind, so rootView and pageState are always the same object.
 */
package com.calvibex.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvibex.schedule.R;
import com.calvibex.schedule.ui.widget.PageStateView;

public final class ViewPageStateBinding implements ViewBinding {
  @NonNull
  private final PageStateView rootView;

  @NonNull
  public final PageStateView pageState;

  private ViewPageStateBinding(@NonNull PageStateView rootView, @NonNull PageStateView pageState) {
    this.rootView = rootView;
    this.pageState = pageState;
  }

  @Override
  @NonNull
  public PageStateView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPageStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPageStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the PageStateView itself. If attachToParent is true and parent
    // is null, addView throws.
    View root = inflater.inflate(R.layout.view_page_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPageStateBinding bind(@NonNull View rootView) {
    // This check is explicit because the annotation does not reject null at runtime.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    PageStateView pageState = (PageStateView) rootView;

    return new ViewPageStateBinding((PageStateView) rootView, pageState);
  }
}
