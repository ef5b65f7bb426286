/*
 * Binds the fragment_growth layout to typed fields: bind looks up 30 required child views by id
 * under a given root, and inflate builds the layout and then calls bind. If any lookup finds
 * nothing, bind throws and no instance is made, so every public field of an instance is non-null.
 * The private constructor only stores the views that bind has already checked. getRoot hands back
 * the FrameLayout the lookups ran against, and that view holds all of the bound children. Build
 * instances only through inflate or bind, because the constructor is private.
 */
package com.calvibex.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.LineChart;
import com.calvibex.schedule.R;
import com.calvibex.schedule.ui.widget.MonthCalendarView;
import com.calvibex.schedule.ui.widget.SectionHeaderView;
import com.calvibex.schedule.ui.widget.SegmentedControlView;

public final class FragmentGrowthBinding implements ViewBinding {
  /**
   * The root of the layout, which is the view bind received cast to FrameLayout; bind throws
   * ClassCastException first if the layout root is any other view type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnGoLibrary;

  @NonNull
  public final TextView btnMeasure;

  @NonNull
  public final TextView btnOpenScore;

  @NonNull
  public final TextView btnToggleChart;

  @NonNull
  public final MonthCalendarView calendar;

  @NonNull
  public final LinearLayout cardAge;

  @NonNull
  public final LinearLayout cardLatestHw;

  @NonNull
  public final LinearLayout cardScore;

  /**
   * A chart from the MPAndroidChart library; the layout must declare this id as a LineChart or
   * subclass, or the typed lookup in bind fails with ClassCastException.
   */
  @NonNull
  public final LineChart chartGrowth;

  @NonNull
  public final SectionHeaderView headerCalendar;

  @NonNull
  public final SectionHeaderView headerSuggestion;

  @NonNull
  public final SectionHeaderView headerTimeline;

  @NonNull
  public final SectionHeaderView headerVaccine;

  @NonNull
  public final ImageView ivGrowthAvatar;

  @NonNull
  public final LinearLayout llChartDrawer;

  @NonNull
  public final LinearLayout llSelectedDayRecords;

  @NonNull
  public final LinearLayout llSuggestion;

  @NonNull
  public final LinearLayout llTimeline;

  @NonNull
  public final LinearLayout llVaccine;

  @NonNull
  public final SegmentedControlView segmentPeriod;

  @NonNull
  public final TextView tvGrowthAge;

  @NonNull
  public final TextView tvGrowthName;

  @NonNull
  public final TextView tvHwEmpty;

  @NonNull
  public final TextView tvLatestHead;

  @NonNull
  public final TextView tvLatestHeight;

  @NonNull
  public final TextView tvLatestWeight;

  @NonNull
  public final TextView tvPeriodRange;

  @NonNull
  public final TextView tvScoreRate;

  @NonNull
  public final TextView tvSelectedDayTitle;

  @NonNull
  public final TextView tvVaccineProgress;

  /**
   * Reachable only from bind, which passes the views in exactly this parameter order; adding a
   * view means adding a field, a parameter, an assignment and a lookup in bind, all in matching
   * positions.
   */
  private FragmentGrowthBinding(@NonNull FrameLayout rootView, @NonNull TextView btnGoLibrary,
      @NonNull TextView btnMeasure, @NonNull TextView btnOpenScore, @NonNull TextView btnToggleChart,
      @NonNull MonthCalendarView calendar, @NonNull LinearLayout cardAge,
      @NonNull LinearLayout cardLatestHw, @NonNull LinearLayout cardScore,
      @NonNull LineChart chartGrowth, @NonNull SectionHeaderView headerCalendar,
      @NonNull SectionHeaderView headerSuggestion, @NonNull SectionHeaderView headerTimeline,
      @NonNull SectionHeaderView headerVaccine, @NonNull ImageView ivGrowthAvatar,
      @NonNull LinearLayout llChartDrawer, @NonNull LinearLayout llSelectedDayRecords,
      @NonNull LinearLayout llSuggestion, @NonNull LinearLayout llTimeline,
      @NonNull LinearLayout llVaccine, @NonNull SegmentedControlView segmentPeriod,
      @NonNull TextView tvGrowthAge, @NonNull TextView tvGrowthName, @NonNull TextView tvHwEmpty,
      @NonNull TextView tvLatestHead, @NonNull TextView tvLatestHeight,
      @NonNull TextView tvLatestWeight, @NonNull TextView tvPeriodRange,
      @NonNull TextView tvScoreRate, @NonNull TextView tvSelectedDayTitle,
      @NonNull TextView tvVaccineProgress) {
    this.rootView = rootView;
    this.btnGoLibrary = btnGoLibrary;
    this.btnMeasure = btnMeasure;
    this.btnOpenScore = btnOpenScore;
    this.btnToggleChart = btnToggleChart;
    this.calendar = calendar;
    this.cardAge = cardAge;
    this.cardLatestHw = cardLatestHw;
    this.cardScore = cardScore;
    this.chartGrowth = chartGrowth;
    this.headerCalendar = headerCalendar;
    this.headerSuggestion = headerSuggestion;
    this.headerTimeline = headerTimeline;
    this.headerVaccine = headerVaccine;
    this.ivGrowthAvatar = ivGrowthAvatar;
    this.llChartDrawer = llChartDrawer;
    this.llSelectedDayRecords = llSelectedDayRecords;
    this.llSuggestion = llSuggestion;
    this.llTimeline = llTimeline;
    this.llVaccine = llVaccine;
    this.segmentPeriod = segmentPeriod;
    this.tvGrowthAge = tvGrowthAge;
    this.tvGrowthName = tvGrowthName;
    this.tvHwEmpty = tvHwEmpty;
    this.tvLatestHead = tvLatestHead;
    this.tvLatestHeight = tvLatestHeight;
    this.tvLatestWeight = tvLatestWeight;
    this.tvPeriodRange = tvPeriodRange;
    this.tvScoreRate = tvScoreRate;
    this.tvSelectedDayTitle = tvSelectedDayTitle;
    this.tvVaccineProgress = tvVaccineProgress;
  }

  /**
   * Returns the same FrameLayout object given to bind, so the host can attach or return it while
   * the fields keep pointing into its subtree.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the inflater has no parent to build layout params from and the root's
   * layout_ attributes are ignored; use the three-argument form when a parent is known.
   */
  @NonNull
  public static FragmentGrowthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGrowthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can give the root layout params that suit that
    // parent, while false stops the inflater from attaching it; attaching is done just below, so
    // the root is never added twice.
    View root = inflater.inflate(R.layout.fragment_growth, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Attaching happens before bind, so when a view is missing the root has already been added to
    // the parent by the time bind throws.
    return bind(root);
  }

  @NonNull
  public static FragmentGrowthBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id of the
    // lookup that failed, and the code after the block can name it.
    int id;
    // Each failed lookup breaks out of this block, skipping the return at its end and falling
    // through to the throw; the only normal exit is that return, once all 30 views are found.
    missingId: {
      // Lookups run in a fixed order and stop at the first miss. For example, if btn_go_library is
      // found but btn_measure is not, id equals R.id.btn_measure at the break and the later ids
      // are never checked.
      id = R.id.btn_go_library;
      // The search covers the children of rootView and their subtrees, not rootView itself, and
      // returns null when rootView is not a ViewGroup. The generic return type is taken from the
      // declared variable, so a view of the wrong class fails here with ClassCastException, not
      // with the missing-view error.
      TextView btnGoLibrary = ViewBindings.findChildViewById(rootView, id);
      if (btnGoLibrary == null) {
        break missingId;
      }

      id = R.id.btn_measure;
      TextView btnMeasure = ViewBindings.findChildViewById(rootView, id);
      if (btnMeasure == null) {
        break missingId;
      }

      id = R.id.btn_open_score;
      TextView btnOpenScore = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenScore == null) {
        break missingId;
      }

      id = R.id.btn_toggle_chart;
      TextView btnToggleChart = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleChart == null) {
        break missingId;
      }

      id = R.id.calendar;
      // MonthCalendarView is an app widget, so the layout must use that class or a subclass under
      // this id.
      MonthCalendarView calendar = ViewBindings.findChildViewById(rootView, id);
      if (calendar == null) {
        break missingId;
      }

      id = R.id.card_age;
      LinearLayout cardAge = ViewBindings.findChildViewById(rootView, id);
      if (cardAge == null) {
        break missingId;
      }

      id = R.id.card_latest_hw;
      LinearLayout cardLatestHw = ViewBindings.findChildViewById(rootView, id);
      if (cardLatestHw == null) {
        break missingId;
      }

      id = R.id.card_score;
      LinearLayout cardScore = ViewBindings.findChildViewById(rootView, id);
      if (cardScore == null) {
        break missingId;
      }

      id = R.id.chart_growth;
      LineChart chartGrowth = ViewBindings.findChildViewById(rootView, id);
      if (chartGrowth == null) {
        break missingId;
      }

      id = R.id.header_calendar;
      SectionHeaderView headerCalendar = ViewBindings.findChildViewById(rootView, id);
      if (headerCalendar == null) {
        break missingId;
      }

      id = R.id.header_suggestion;
      SectionHeaderView headerSuggestion = ViewBindings.findChildViewById(rootView, id);
      if (headerSuggestion == null) {
        break missingId;
      }

      id = R.id.header_timeline;
      SectionHeaderView headerTimeline = ViewBindings.findChildViewById(rootView, id);
      if (headerTimeline == null) {
        break missingId;
      }

      id = R.id.header_vaccine;
      SectionHeaderView headerVaccine = ViewBindings.findChildViewById(rootView, id);
      if (headerVaccine == null) {
        break missingId;
      }

      id = R.id.iv_growth_avatar;
      ImageView ivGrowthAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivGrowthAvatar == null) {
        break missingId;
      }

      id = R.id.ll_chart_drawer;
      LinearLayout llChartDrawer = ViewBindings.findChildViewById(rootView, id);
      if (llChartDrawer == null) {
        break missingId;
      }

      id = R.id.ll_selected_day_records;
      LinearLayout llSelectedDayRecords = ViewBindings.findChildViewById(rootView, id);
      if (llSelectedDayRecords == null) {
        break missingId;
      }

      id = R.id.ll_suggestion;
      LinearLayout llSuggestion = ViewBindings.findChildViewById(rootView, id);
      if (llSuggestion == null) {
        break missingId;
      }

      id = R.id.ll_timeline;
      LinearLayout llTimeline = ViewBindings.findChildViewById(rootView, id);
      if (llTimeline == null) {
        break missingId;
      }

      id = R.id.ll_vaccine;
      LinearLayout llVaccine = ViewBindings.findChildViewById(rootView, id);
      if (llVaccine == null) {
        break missingId;
      }

      id = R.id.segment_period;
      // SegmentedControlView, like the section headers above, is an app widget type and is checked
      // only by the cast on assignment.
      SegmentedControlView segmentPeriod = ViewBindings.findChildViewById(rootView, id);
      if (segmentPeriod == null) {
        break missingId;
      }

      id = R.id.tv_growth_age;
      TextView tvGrowthAge = ViewBindings.findChildViewById(rootView, id);
      if (tvGrowthAge == null) {
        break missingId;
      }

      id = R.id.tv_growth_name;
      TextView tvGrowthName = ViewBindings.findChildViewById(rootView, id);
      if (tvGrowthName == null) {
        break missingId;
      }

      id = R.id.tv_hw_empty;
      TextView tvHwEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvHwEmpty == null) {
        break missingId;
      }

      id = R.id.tv_latest_head;
      TextView tvLatestHead = ViewBindings.findChildViewById(rootView, id);
      if (tvLatestHead == null) {
        break missingId;
      }

      id = R.id.tv_latest_height;
      TextView tvLatestHeight = ViewBindings.findChildViewById(rootView, id);
      if (tvLatestHeight == null) {
        break missingId;
      }

      id = R.id.tv_latest_weight;
      TextView tvLatestWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvLatestWeight == null) {
        break missingId;
      }

      id = R.id.tv_period_range;
      TextView tvPeriodRange = ViewBindings.findChildViewById(rootView, id);
      if (tvPeriodRange == null) {
        break missingId;
      }

      id = R.id.tv_score_rate;
      TextView tvScoreRate = ViewBindings.findChildViewById(rootView, id);
      if (tvScoreRate == null) {
        break missingId;
      }

      id = R.id.tv_selected_day_title;
      TextView tvSelectedDayTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedDayTitle == null) {
        break missingId;
      }

      // The last required lookup; passing it means all 30 locals are non-null when the constructor
      // call runs.
      id = R.id.tv_vaccine_progress;
      TextView tvVaccineProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvVaccineProgress == null) {
        break missingId;
      }

      // The cast is safe only when the layout root is a FrameLayout, otherwise this line throws
      // ClassCastException even though every child was found; the argument order must match the
      // constructor's parameter order.
      return new FragmentGrowthBinding((FrameLayout) rootView, btnGoLibrary, btnMeasure,
          btnOpenScore, btnToggleChart, calendar, cardAge, cardLatestHw, cardScore, chartGrowth,
          headerCalendar, headerSuggestion, headerTimeline, headerVaccine, ivGrowthAvatar,
          llChartDrawer, llSelectedDayRecords, llSuggestion, llTimeline, llVaccine, segmentPeriod,
          tvGrowthAge, tvGrowthName, tvHwEmpty, tvLatestHead, tvLatestHeight, tvLatestWeight,
          tvPeriodRange, tvScoreRate, tvSelectedDayTitle, tvVaccineProgress);
    }
    // Reached only through a break, with id still set to the failed lookup; the error is thrown as
    // NullPointerException, although nothing was dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the full resource name of the first missing id, for example
    // "com.calvibex.schedule:id/calendar".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
