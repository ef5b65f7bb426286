/*
 * Binds the activity_simple_list layout: a LinearLayout root holding six required views, including
 * an EditText. Inflation and direct binding both end in bind. bind checks the six ids in order and
 * either returns a binding whose fields are all non-null or throws for the first id it does not
 * find.
 */
package com.calvibex.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvibex.schedule.R;

public final class ActivitySimpleListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnAdd;

  @NonNull
  public final EditText etAdd;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout llItems;

  @NonNull
  public final FrameLayout topBar;

  @NonNull
  public final TextView tvTitle;

  private ActivitySimpleListBinding(@NonNull LinearLayout rootView, @NonNull TextView btnAdd,
      @NonNull EditText etAdd, @NonNull ImageView ivBack, @NonNull LinearLayout llItems,
      @NonNull FrameLayout topBar, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.etAdd = etAdd;
    this.ivBack = ivBack;
    this.llItems = llItems;
    this.topBar = topBar;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySimpleListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySimpleListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_simple_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySimpleListBinding bind(@NonNull View rootView) {
    int id;
    // The six lookups run in the order written, and a failure at any step breaks out with id
    // naming that view. With btn_add present and et_add absent, checking ends at the second step,
    // and iv_back, ll_items, top_bar and tv_title are skipped.
    missingId: {
      id = R.id.btn_add;
      TextView btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.et_add;
      // Only the views below rootView are searched, so an et_add id on the root itself would not
      // be found. A view of a different class under this id throws ClassCastException on this
      // assignment.
      EditText etAdd = ViewBindings.findChildViewById(rootView, id);
      if (etAdd == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ll_items;
      LinearLayout llItems = ViewBindings.findChildViewById(rootView, id);
      if (llItems == null) {
        break missingId;
      }

      id = R.id.top_bar;
      FrameLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all six views are found. A root of any type other than LinearLayout
      // fails this cast with ClassCastException.
      return new ActivitySimpleListBinding((LinearLayout) rootView, btnAdd, etAdd, ivBack, llItems,
          topBar, tvTitle);
    }
    // For a missing et_add this yields "Missing required view with ID:
    // com.calvibex.schedule:id/et_add".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
