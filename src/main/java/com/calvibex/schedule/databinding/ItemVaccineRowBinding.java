/*
 * Gives typed access to the vaccine row layout: a LinearLayout root holding a CheckBox plus name
 * and description TextViews. Inflating goes through bind, which looks up the three children by id.
 * bind returns an instance only when all exist; otherwise it throws, naming the missing one.
 */
package com.calvibex.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvibex.schedule.R;

public final class ItemVaccineRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbVaccine;

  @NonNull
  public final TextView tvVaccineDesc;

  @NonNull
  public final TextView tvVaccineName;

  private ItemVaccineRowBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbVaccine,
      @NonNull TextView tvVaccineDesc, @NonNull TextView tvVaccineName) {
    this.rootView = rootView;
    this.cbVaccine = cbVaccine;
    this.tvVaccineDesc = tvVaccineDesc;
    this.tvVaccineName = tvVaccineName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVaccineRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVaccineRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach false makes inflate return the layout root for bind. If attachToParent is true and
    // parent is null, addView throws.
    View root = inflater.inflate(R.layout.item_vaccine_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVaccineRowBinding bind(@NonNull View rootView) {
    int id;
    // The order is checkbox, description, name, and id is set before each lookup. A break
    // therefore reports the first absent view: for example cb_vaccine when the checkbox and name
    // are both missing.
    missingId: {
      id = R.id.cb_vaccine;
      CheckBox cbVaccine = ViewBindings.findChildViewById(rootView, id);
      if (cbVaccine == null) {
        break missingId;
      }

      id = R.id.tv_vaccine_desc;
      TextView tvVaccineDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvVaccineDesc == null) {
        break missingId;
      }

      id = R.id.tv_vaccine_name;
      TextView tvVaccineName = ViewBindings.findChildViewById(rootView, id);
      if (tvVaccineName == null) {
        break missingId;
      }

      // The LinearLayout cast is made only after all lookups succeed, so a root of another type
      // throws ClassCastException here.
      return new ItemVaccineRowBinding((LinearLayout) rootView, cbVaccine, tvVaccineDesc,
          tvVaccineName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
