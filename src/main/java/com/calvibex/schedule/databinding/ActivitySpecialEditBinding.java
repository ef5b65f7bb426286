/*
 * Binds the activity_special_edit layout: a LinearLayout root and ten required descendants, among
 * them two FieldInputView widgets and two image views. The inflate overloads inflate that layout
 * and delegate to bind, so every route through the class runs the same ten lookups. bind
 * constructs the object only after all ten views are found; getRoot and the public final fields
 * then just expose them. If one view is absent, bind throws, naming the first absent id.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvibex.schedule.R;
import com.calvibex.schedule.ui.widget.FieldInputView;

public final class ActivitySpecialEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final FieldInputView fieldDate;

  @NonNull
  public final FieldInputView fieldNote;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final LinearLayout llTypeFields;

  @NonNull
  public final ScrollView scrollContent;

  @NonNull
  public final FrameLayout topBar;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so only bind can create an instance, and only after checking every id; the NonNull
   * markers on the fields rely on that.
   */
  private ActivitySpecialEditBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomBar, @NonNull TextView btnSave,
      @NonNull FieldInputView fieldDate, @NonNull FieldInputView fieldNote,
      @NonNull ImageView ivBack, @NonNull ImageView ivDelete,
      @NonNull LinearLayout llTypeFields, @NonNull ScrollView scrollContent,
      @NonNull FrameLayout topBar, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.btnSave = btnSave;
    this.fieldDate = fieldDate;
    this.fieldNote = fieldNote;
    this.ivBack = ivBack;
    this.ivDelete = ivDelete;
    this.llTypeFields = llTypeFields;
    this.scrollContent = scrollContent;
    this.topBar = topBar;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySpecialEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root's layout_ attributes are not turned into layout params,
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySpecialEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is given false, so it only uses parent for layout params. The explicit addView
    // does the attaching, so parent must not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_special_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySpecialEditBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup exit with a single break. If field_date is found
    // but field_note is not, id holds R.id.field_note at the break. iv_back, iv_delete,
    // ll_type_fields, scroll_content, top_bar and tv_title are then never looked up.
    missingId: {
      id = R.id.bottom_bar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btn_save;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.field_date;
      // The lookup matches on id only. A view of another class under field_date throws
      // ClassCastException on this assignment instead of taking the missing-id path.
      FieldInputView fieldDate = ViewBindings.findChildViewById(rootView, id);
      if (fieldDate == null) {
        break missingId;
      }

      id = R.id.field_note;
      FieldInputView fieldNote = ViewBindings.findChildViewById(rootView, id);
      if (fieldNote == null) {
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

      // Reached only after ten successful lookups. A root that is not a LinearLayout fails this
      // cast with ClassCastException before any binding exists.
      return new ActivitySpecialEditBinding((LinearLayout) rootView, bottomBar, btnSave, fieldDate,
          fieldNote, ivBack, ivDelete, llTypeFields, scrollContent, topBar, tvTitle);
    }
    // The full resource name makes the message identify the view, e.g. "Missing required view with
    // ID: com.calvibex.schedule:id/field_note".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
