/*
 * Gives typed access to the record type picker sheet layout: a LinearLayout root holding a close
 * ImageView, a title TextView and a QuickRecordGridView. The inflate methods produce the layout
 * root and hand it to bind. bind finds the three children by id and builds an instance only when
 * all are present.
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
import com.calvibex.schedule.ui.widget.QuickRecordGridView;

public final class SheetRecordTypePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final QuickRecordGridView quickGrid;

  @NonNull
  public final TextView tvSheetTitle;

  private SheetRecordTypePickerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivClose, @NonNull QuickRecordGridView quickGrid,
      @NonNull TextView tvSheetTitle) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.quickGrid = quickGrid;
    this.tvSheetTitle = tvSheetTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetRecordTypePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetRecordTypePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach false keeps the returned view as the layout root. With attachToParent true, parent
    // must be non-null for addView.
    View root = inflater.inflate(R.layout.sheet_record_type_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetRecordTypePickerBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order close, grid, title, and a break leaves id at the first one not
    // found.
    missingId: {
      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.quick_grid;
      // The generic lookup is cast to QuickRecordGridView on assignment. A view with this id of
      // another type therefore throws ClassCastException instead of the missing-view error.
      QuickRecordGridView quickGrid = ViewBindings.findChildViewById(rootView, id);
      if (quickGrid == null) {
        break missingId;
      }

      id = R.id.tv_sheet_title;
      TextView tvSheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSheetTitle == null) {
        break missingId;
      }

      return new SheetRecordTypePickerBinding((LinearLayout) rootView, ivClose, quickGrid,
          tvSheetTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
