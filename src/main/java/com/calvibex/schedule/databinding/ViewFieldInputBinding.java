/*
 * Gives typed access to the field input layout: an EditText, a FrameLayout box, an arrow ImageView
 * and a label TextView. Unlike the item layouts, nothing is inflated on its own here. inflate adds
 * the layout's views into parent and binds parent, so rootView is the caller's ViewGroup.
 */
package com.calvibex.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvibex.schedule.R;

public final class ViewFieldInputBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final EditText etField;

  @NonNull
  public final FrameLayout flFieldBox;

  @NonNull
  public final ImageView ivFieldArrow;

  @NonNull
  public final TextView tvFieldLabel;

  private ViewFieldInputBinding(@NonNull View rootView, @NonNull EditText etField,
      @NonNull FrameLayout flFieldBox, @NonNull ImageView ivFieldArrow,
      @NonNull TextView tvFieldLabel) {
    this.rootView = rootView;
    this.etField = etField;
    this.flFieldBox = flFieldBox;
    this.ivFieldArrow = ivFieldArrow;
    this.tvFieldLabel = tvFieldLabel;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFieldInputBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent is required because the layout is attached into it, and parent then becomes the
    // binding's root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent, this call attaches the inflated views and returns parent. bind then
    // searches parent for the four children.
    inflater.inflate(R.layout.view_field_input, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewFieldInputBinding bind(@NonNull View rootView) {
    int id;
    // id holds the lookup in progress. Checks run et_field, fl_field_box, iv_field_arrow,
    // tv_field_label in that order, and a break reports the first missing one.
    missingId: {
      id = R.id.et_field;
      EditText etField = ViewBindings.findChildViewById(rootView, id);
      if (etField == null) {
        break missingId;
      }

      id = R.id.fl_field_box;
      FrameLayout flFieldBox = ViewBindings.findChildViewById(rootView, id);
      if (flFieldBox == null) {
        break missingId;
      }

      id = R.id.iv_field_arrow;
      ImageView ivFieldArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivFieldArrow == null) {
        break missingId;
      }

      id = R.id.tv_field_label;
      TextView tvFieldLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvFieldLabel == null) {
        break missingId;
      }

      // rootView is kept as a plain View with no cast, so any view type holding the four children
      // can be bound.
      return new ViewFieldInputBinding(rootView, etField, flFieldBox, ivFieldArrow, tvFieldLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
