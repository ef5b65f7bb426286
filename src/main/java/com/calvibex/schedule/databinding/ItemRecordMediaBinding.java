/*
 * Gives typed access to the record media item layout: a FrameLayout root holding a media ImageView
 * and a remove-button ImageView. Inflating goes through bind, which finds both children by id and
 * returns an instance only when both exist.
 */
package com.calvibex.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvibex.schedule.R;

public final class ItemRecordMediaBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnRemoveMedia;

  @NonNull
  public final ImageView ivMedia;

  private ItemRecordMediaBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnRemoveMedia,
      @NonNull ImageView ivMedia) {
    this.rootView = rootView;
    this.btnRemoveMedia = btnRemoveMedia;
    this.ivMedia = ivMedia;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecordMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecordMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so that inflate returns the layout root, which is what bind
    // needs. If attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.item_record_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecordMediaBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves the id of the first missing view.
    // btn_remove_media is checked first, so it is the one reported when both are missing.
    missingId: {
      id = R.id.btn_remove_media;
      ImageView btnRemoveMedia = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveMedia == null) {
        break missingId;
      }

      id = R.id.iv_media;
      ImageView ivMedia = ViewBindings.findChildViewById(rootView, id);
      if (ivMedia == null) {
        break missingId;
      }

      return new ItemRecordMediaBinding((FrameLayout) rootView, btnRemoveMedia, ivMedia);
    }
    // getResourceName turns the id into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
