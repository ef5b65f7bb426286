/*
 * Binds the fragment_rest layout to typed, final references for its 20 required views. These mix
 * plain widgets with a BarChart from the charting library and app widgets such as SleepArcView,
 * SceneDateBarView and SectionHeaderView. Either inflate overload turns the layout resource into a
 * view tree and passes its root to bind, which can also be called on a tree inflated elsewhere.
 * bind looks up each ID below that root in alphabetical order of ID name and builds the binding
 * through the private constructor only when every lookup succeeded. The first missing ID aborts
 * with a NullPointerException naming it, so a binding never holds a null reference.
 */
package com.calvibex.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.BarChart;
import com.calvibex.schedule.R;
import com.calvibex.schedule.ui.widget.SceneDateBarView;
import com.calvibex.schedule.ui.widget.SectionHeaderView;
import com.calvibex.schedule.ui.widget.SleepArcView;

/**
 * All fields are final and set once in the constructor, so the binding is fixed to one inflated
 * tree; inflating the layout again needs a new binding.
 */
public final class FragmentRestBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout arcContainer;

  /**
   * btnLogSleep and btnLogTemp are typed as TextView, so bind accepts any TextView or subclass, a
   * Button included, under these IDs.
   */
  @NonNull
  public final TextView btnLogSleep;

  @NonNull
  public final TextView btnLogTemp;

  @NonNull
  public final LinearLayout cardTemp;

  /**
   * The chart is only located by bind; nothing here sets data or styling on it.
   */
  @NonNull
  public final BarChart chartSleepWeek;

  @NonNull
  public final SceneDateBarView dateBar;

  @NonNull
  public final SectionHeaderView headerChart;

  @NonNull
  public final SectionHeaderView headerList;

  @NonNull
  public final LinearLayout llArcAxis;

  @NonNull
  public final RecyclerView rvRest;

  @NonNull
  public final SleepArcView sleepArc;

  @NonNull
  public final TextView tvArcSummary;

  @NonNull
  public final TextView tvAwake;

  @NonNull
  public final TextView tvListEmpty;

  @NonNull
  public final TextView tvSleepWindow;

  @NonNull
  public final TextView tvSlept;

  @NonNull
  public final TextView tvTempPart;

  @NonNull
  public final TextView tvTempStale;

  @NonNull
  public final TextView tvTempValue;

  @NonNull
  public final TextView tvWakes;

  /**
   * Private; its only caller is bind, which passes each view after its null check and the root
   * after its FrameLayout cast.
   */
  private FragmentRestBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout arcContainer,
      @NonNull TextView btnLogSleep, @NonNull TextView btnLogTemp,
      @NonNull LinearLayout cardTemp, @NonNull BarChart chartSleepWeek,
      @NonNull SceneDateBarView dateBar, @NonNull SectionHeaderView headerChart,
      @NonNull SectionHeaderView headerList, @NonNull LinearLayout llArcAxis,
      @NonNull RecyclerView rvRest, @NonNull SleepArcView sleepArc, @NonNull TextView tvArcSummary,
      @NonNull TextView tvAwake, @NonNull TextView tvListEmpty, @NonNull TextView tvSleepWindow,
      @NonNull TextView tvSlept, @NonNull TextView tvTempPart, @NonNull TextView tvTempStale,
      @NonNull TextView tvTempValue, @NonNull TextView tvWakes) {
    this.rootView = rootView;
    this.arcContainer = arcContainer;
    this.btnLogSleep = btnLogSleep;
    this.btnLogTemp = btnLogTemp;
    this.cardTemp = cardTemp;
    this.chartSleepWeek = chartSleepWeek;
    this.dateBar = dateBar;
    this.headerChart = headerChart;
    this.headerList = headerList;
    this.llArcAxis = llArcAxis;
    this.rvRest = rvRest;
    this.sleepArc = sleepArc;
    this.tvArcSummary = tvArcSummary;
    this.tvAwake = tvAwake;
    this.tvListEmpty = tvListEmpty;
    this.tvSleepWindow = tvSleepWindow;
    this.tvSlept = tvSlept;
    this.tvTempPart = tvTempPart;
    this.tvTempStale = tvTempStale;
    this.tvTempValue = tvTempValue;
    this.tvWakes = tvWakes;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRestBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the view is not attached and layout attributes on the layout's root
    // element have no parent to build params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; the parent, when given, only supplies layout params, and
    // attachToParent is honored by hand below, so root is the inflated layout itself.
    View root = inflater.inflate(R.layout.fragment_rest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRestBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID kept for the error message.
    int id;
    // The 20 lookups run in alphabetical order of ID name, and the first one that finds nothing
    // stops the rest: with tv_sleep_window and tv_wakes both absent, the error names only
    // tv_sleep_window.
    missingId: {
      id = R.id.arc_container;
      LinearLayout arcContainer = ViewBindings.findChildViewById(rootView, id);
      if (arcContainer == null) {
        break missingId;
      }

      id = R.id.btn_log_sleep;
      TextView btnLogSleep = ViewBindings.findChildViewById(rootView, id);
      if (btnLogSleep == null) {
        break missingId;
      }

      id = R.id.btn_log_temp;
      TextView btnLogTemp = ViewBindings.findChildViewById(rootView, id);
      if (btnLogTemp == null) {
        break missingId;
      }

      id = R.id.card_temp;
      LinearLayout cardTemp = ViewBindings.findChildViewById(rootView, id);
      if (cardTemp == null) {
        break missingId;
      }

      id = R.id.chart_sleep_week;
      // The generic lookup casts the match to BarChart at this assignment, so a view of another
      // class under chart_sleep_week throws ClassCastException rather than being reported as
      // missing.
      BarChart chartSleepWeek = ViewBindings.findChildViewById(rootView, id);
      if (chartSleepWeek == null) {
        break missingId;
      }

      id = R.id.date_bar;
      SceneDateBarView dateBar = ViewBindings.findChildViewById(rootView, id);
      if (dateBar == null) {
        break missingId;
      }

      id = R.id.header_chart;
      SectionHeaderView headerChart = ViewBindings.findChildViewById(rootView, id);
      if (headerChart == null) {
        break missingId;
      }

      id = R.id.header_list;
      SectionHeaderView headerList = ViewBindings.findChildViewById(rootView, id);
      if (headerList == null) {
        break missingId;
      }

      id = R.id.ll_arc_axis;
      LinearLayout llArcAxis = ViewBindings.findChildViewById(rootView, id);
      if (llArcAxis == null) {
        break missingId;
      }

      id = R.id.rv_rest;
      RecyclerView rvRest = ViewBindings.findChildViewById(rootView, id);
      if (rvRest == null) {
        break missingId;
      }

      id = R.id.sleep_arc;
      // SleepArcView is matched by class the same way, so the layout must declare this widget or a
      // subclass of it under sleep_arc.
      SleepArcView sleepArc = ViewBindings.findChildViewById(rootView, id);
      if (sleepArc == null) {
        break missingId;
      }

      id = R.id.tv_arc_summary;
      TextView tvArcSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvArcSummary == null) {
        break missingId;
      }

      id = R.id.tv_awake;
      TextView tvAwake = ViewBindings.findChildViewById(rootView, id);
      if (tvAwake == null) {
        break missingId;
      }

      id = R.id.tv_list_empty;
      TextView tvListEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvListEmpty == null) {
        break missingId;
      }

      id = R.id.tv_sleep_window;
      TextView tvSleepWindow = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepWindow == null) {
        break missingId;
      }

      id = R.id.tv_slept;
      TextView tvSlept = ViewBindings.findChildViewById(rootView, id);
      if (tvSlept == null) {
        break missingId;
      }

      id = R.id.tv_temp_part;
      TextView tvTempPart = ViewBindings.findChildViewById(rootView, id);
      if (tvTempPart == null) {
        break missingId;
      }

      id = R.id.tv_temp_stale;
      TextView tvTempStale = ViewBindings.findChildViewById(rootView, id);
      if (tvTempStale == null) {
        break missingId;
      }

      id = R.id.tv_temp_value;
      TextView tvTempValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTempValue == null) {
        break missingId;
      }

      id = R.id.tv_wakes;
      TextView tvWakes = ViewBindings.findChildViewById(rootView, id);
      if (tvWakes == null) {
        break missingId;
      }

      // Reached only when all 20 checks passed; the FrameLayout cast requires the layout's root
      // element to be of that class, otherwise ClassCastException is thrown here.
      return new FragmentRestBinding((FrameLayout) rootView, arcContainer, btnLogSleep, btnLogTemp,
          cardTemp, chartSleepWeek, dateBar, headerChart, headerList, llArcAxis, rvRest, sleepArc,
          tvArcSummary, tvAwake, tvListEmpty, tvSleepWindow, tvSlept, tvTempPart, tvTempStale,
          tvTempValue, tvWakes);
    }
    // getResourceName yields a name of the form package:id/entry, so the message reads "Missing
    // required view with ID:" followed by a name ending in id/tv_wakes, for instance.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
