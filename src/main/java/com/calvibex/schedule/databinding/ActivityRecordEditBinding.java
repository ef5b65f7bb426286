/*
 * Holds typed, non-null references to the activity_record_edit layout: a LinearLayout root and
 * sixteen required descendants. Both inflate overloads inflate that layout and hand the new root
 * to bind. Callers can also call bind on a tree they already have. bind looks up each id in a
 * fixed order and builds the binding only when all sixteen are found; otherwise it throws, naming
 * the first id it could not find. Once built, the object holds only the views it captured.
 */
package com.calvibex.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;
import com.calvibex.schedule.R;
import com.calvibex.schedule.ui.widget.FieldInputView;
import com.calvibex.schedule.ui.widget.MoodSelectorView;

public final class ActivityRecordEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final TextView btnAddMedia;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final ChipGroup chipGroupTags;

  @NonNull
  public final FieldInputView fieldContent;

  @NonNull
  public final FieldInputView fieldLocation;

  @NonNull
  public final FieldInputView fieldTime;

  @NonNull
  public final FieldInputView fieldTitle;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final LinearLayout llTypeFields;

  @NonNull
  public final MoodSelectorView moodSelector;

  @NonNull
  public final RecyclerView rvMedia;

  @NonNull
  public final ScrollView scrollContent;

  @NonNull
  public final FrameLayout topBar;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so bind is the only way to get an instance. bind calls this only after all sixteen
   * lookups return a view, which is what makes every public field non-null.
   */
  private ActivityRecordEditBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomBar, @NonNull TextView btnAddMedia, @NonNull TextView btnSave,
      @NonNull ChipGroup chipGroupTags, @NonNull FieldInputView fieldContent,
      @NonNull FieldInputView fieldLocation, @NonNull FieldInputView fieldTime,
      @NonNull FieldInputView fieldTitle, @NonNull ImageView ivBack, @NonNull ImageView ivDelete,
      @NonNull LinearLayout llTypeFields, @NonNull MoodSelectorView moodSelector,
      @NonNull RecyclerView rvMedia, @NonNull ScrollView scrollContent,
      @NonNull FrameLayout topBar, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.btnAddMedia = btnAddMedia;
    this.btnSave = btnSave;
    this.chipGroupTags = chipGroupTags;
    this.fieldContent = fieldContent;
    this.fieldLocation = fieldLocation;
    this.fieldTime = fieldTime;
    this.fieldTitle = fieldTitle;
    this.ivBack = ivBack;
    this.ivDelete = ivDelete;
    this.llTypeFields = llTypeFields;
    this.moodSelector = moodSelector;
    this.rvMedia = rvMedia;
    this.scrollContent = scrollContent;
    this.topBar = topBar;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same view that bind received, typed as LinearLayout because bind has already
    // cast it.
    return rootView;
  }

  @NonNull
  public static ActivityRecordEditBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into layout params, and the
    // root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecordEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false here, so it only uses parent to build matching layout params.
    // The addView below does the attaching, so parent must be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_record_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecordEditBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that after a break it still holds the id whose
    // lookup just failed.
    int id;
    // Each step sets id and then breaks out on null, so lookups stop at the first miss. If
    // bottom_bar and btn_add_media are found but btn_save is not, id is left as R.id.btn_save and
    // the remaining thirteen ids are never searched.
    missingId: {
      id = R.id.bottom_bar;
      // The search covers the views below rootView, not rootView itself, and yields null rather
      // than throwing. A view of another class under this id fails with ClassCastException on this
      // assignment.
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btn_add_media;
      TextView btnAddMedia = ViewBindings.findChildViewById(rootView, id);
      if (btnAddMedia == null) {
        break missingId;
      }

      id = R.id.btn_save;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.chip_group_tags;
      ChipGroup chipGroupTags = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupTags == null) {
        break missingId;
      }

      id = R.id.field_content;
      FieldInputView fieldContent = ViewBindings.findChildViewById(rootView, id);
      if (fieldContent == null) {
        break missingId;
      }

      id = R.id.field_location;
      FieldInputView fieldLocation = ViewBindings.findChildViewById(rootView, id);
      if (fieldLocation == null) {
        break missingId;
      }

      id = R.id.field_time;
      FieldInputView fieldTime = ViewBindings.findChildViewById(rootView, id);
      if (fieldTime == null) {
        break missingId;
      }

      id = R.id.field_title;
      FieldInputView fieldTitle = ViewBindings.findChildViewById(rootView, id);
      if (fieldTitle == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.ll_type_fields;
      LinearLayout llTypeFields = ViewBindings.findChildViewById(rootView, id);
      if (llTypeFields == null) {
        break missingId;
      }

      id = R.id.mood_selector;
      MoodSelectorView moodSelector = ViewBindings.findChildViewById(rootView, id);
      if (moodSelector == null) {
        break missingId;
      }

      id = R.id.rv_media;
      RecyclerView rvMedia = ViewBindings.findChildViewById(rootView, id);
      if (rvMedia == null) {
        break missingId;
      }

      id = R.id.scroll_content;
      ScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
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

      // Reached only after all sixteen lookups succeed. A root that is not a LinearLayout throws
      // ClassCastException here instead of the missing-view exception.
      return new ActivityRecordEditBinding((LinearLayout) rootView, bottomBar, btnAddMedia, btnSave,
          chipGroupTags, fieldContent, fieldLocation, fieldTime, fieldTitle, ivBack, ivDelete,
          llTypeFields, moodSelector, rvMedia, scrollContent, topBar, tvTitle);
    }
    // getResourceName returns the full name, e.g. "com.calvibex.schedule:id/btn_save". The message
    // then reads "Missing required view with ID: com.calvibex.schedule:id/btn_save".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
