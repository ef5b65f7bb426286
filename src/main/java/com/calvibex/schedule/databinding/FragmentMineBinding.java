/*
 * Binds the inflated fragment_mine layout to typed, final references for its 24 required child
 * views, so callers read views from fields instead of repeating ID lookups. Either inflate
 * overload turns the layout resource into a view tree and hands its root to bind. bind can also be
 * called on a tree inflated elsewhere; it looks up every ID below that root and passes the results
 * to the private constructor. Since bind is the only caller of that constructor, a binding either
 * holds a non-null reference for every view or is never created. A missing ID ends in a
 * NullPointerException naming it, and the instance keeps no other state.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvibex.schedule.R;
import com.calvibex.schedule.ui.widget.SectionHeaderView;

/**
 * Every field is final and set once, so a binding stays tied to the one view tree it was built
 * from; after the layout is inflated again, a new binding is needed.
 */
public final class FragmentMineBinding implements ViewBinding {
  /**
   * Typed as FrameLayout because bind casts the given root to that class; exposed only through
   * getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout cardPiggy;

  @NonNull
  public final LinearLayout cardPrepaid;

  @NonNull
  public final SectionHeaderView headerBaby;

  @NonNull
  public final SectionHeaderView headerHelp;

  @NonNull
  public final SectionHeaderView headerLedger;

  @NonNull
  public final SectionHeaderView headerOther;

  @NonNull
  public final SectionHeaderView headerTool;

  @NonNull
  public final ImageView ivUserAvatar;

  @NonNull
  public final LinearLayout llBabyGroup;

  @NonNull
  public final LinearLayout llHelpGroup;

  @NonNull
  public final LinearLayout llLedgerGroup;

  /**
   * Typed as TextView, unlike the LinearLayout ll fields; bind assigns the lookup to this class,
   * so a view of an unrelated class under ll_logout fails there.
   */
  @NonNull
  public final TextView llLogout;

  @NonNull
  public final LinearLayout llOtherGroup;

  @NonNull
  public final LinearLayout llToolGroup;

  @NonNull
  public final LinearLayout llUserInfo;

  @NonNull
  public final RecyclerView rvBabies;

  @NonNull
  public final TextView tvDaysWithBaby;

  @NonNull
  public final TextView tvIcp;

  @NonNull
  public final TextView tvLoginHint;

  @NonNull
  public final TextView tvPhotoTotal;

  @NonNull
  public final TextView tvPiggyBalance;

  @NonNull
  public final TextView tvPrepaidRemain;

  @NonNull
  public final TextView tvRecordTotal;

  @NonNull
  public final TextView tvUserInfo;

  private FragmentMineBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout cardPiggy,
      @NonNull LinearLayout cardPrepaid, @NonNull SectionHeaderView headerBaby,
      @NonNull SectionHeaderView headerHelp, @NonNull SectionHeaderView headerLedger,
      @NonNull SectionHeaderView headerOther, @NonNull SectionHeaderView headerTool,
      @NonNull ImageView ivUserAvatar, @NonNull LinearLayout llBabyGroup,
      @NonNull LinearLayout llHelpGroup, @NonNull LinearLayout llLedgerGroup,
      @NonNull TextView llLogout, @NonNull LinearLayout llOtherGroup,
      @NonNull LinearLayout llToolGroup, @NonNull LinearLayout llUserInfo,
      @NonNull RecyclerView rvBabies, @NonNull TextView tvDaysWithBaby, @NonNull TextView tvIcp,
      @NonNull TextView tvLoginHint, @NonNull TextView tvPhotoTotal,
      @NonNull TextView tvPiggyBalance, @NonNull TextView tvPrepaidRemain,
      @NonNull TextView tvRecordTotal, @NonNull TextView tvUserInfo) {
    this.rootView = rootView;
    this.cardPiggy = cardPiggy;
    this.cardPrepaid = cardPrepaid;
    this.headerBaby = headerBaby;
    this.headerHelp = headerHelp;
    this.headerLedger = headerLedger;
    this.headerOther = headerOther;
    this.headerTool = headerTool;
    this.ivUserAvatar = ivUserAvatar;
    this.llBabyGroup = llBabyGroup;
    this.llHelpGroup = llHelpGroup;
    this.llLedgerGroup = llLedgerGroup;
    this.llLogout = llLogout;
    this.llOtherGroup = llOtherGroup;
    this.llToolGroup = llToolGroup;
    this.llUserInfo = llUserInfo;
    this.rvBabies = rvBabies;
    this.tvDaysWithBaby = tvDaysWithBaby;
    this.tvIcp = tvIcp;
    this.tvLoginHint = tvLoginHint;
    this.tvPhotoTotal = tvPhotoTotal;
    this.tvPiggyBalance = tvPiggyBalance;
    this.tvPrepaidRemain = tvPrepaidRemain;
    this.tvRecordTotal = tvRecordTotal;
    this.tvUserInfo = tvUserInfo;
  }

  /**
   * Returns the exact view passed to bind, cast to FrameLayout.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root is not attached and layout attributes on its root
    // element have no parent to build params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, even when attachToParent is true. The parent, when given, only
    // supplies layout params, and attaching is done by hand below, so root stays the inflated
    // layout itself rather than the parent that inflate would return on attach.
    View root = inflater.inflate(R.layout.fragment_mine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMineBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID kept for the error message.
    int id;
    // Lookups run in alphabetical order of ID name, and the first missing one stops the rest, so
    // only that one is reported: with both tv_icp and tv_user_info absent, the message names
    // tv_icp.
    missingId: {
      id = R.id.card_piggy;
      // findChildViewById is generic, so the match is cast to LinearLayout at this assignment; a
      // view of another class under this ID throws ClassCastException here instead of counting as
      // missing.
      LinearLayout cardPiggy = ViewBindings.findChildViewById(rootView, id);
      // Every field is @NonNull, so one absent view aborts the whole binding rather than leaving a
      // null field.
      if (cardPiggy == null) {
        break missingId;
      }

      id = R.id.card_prepaid;
      LinearLayout cardPrepaid = ViewBindings.findChildViewById(rootView, id);
      if (cardPrepaid == null) {
        break missingId;
      }

      id = R.id.header_baby;
      SectionHeaderView headerBaby = ViewBindings.findChildViewById(rootView, id);
      if (headerBaby == null) {
        break missingId;
      }

      id = R.id.header_help;
      SectionHeaderView headerHelp = ViewBindings.findChildViewById(rootView, id);
      if (headerHelp == null) {
        break missingId;
      }

      id = R.id.header_ledger;
      SectionHeaderView headerLedger = ViewBindings.findChildViewById(rootView, id);
      if (headerLedger == null) {
        break missingId;
      }

      id = R.id.header_other;
      SectionHeaderView headerOther = ViewBindings.findChildViewById(rootView, id);
      if (headerOther == null) {
        break missingId;
      }

      id = R.id.header_tool;
      SectionHeaderView headerTool = ViewBindings.findChildViewById(rootView, id);
      if (headerTool == null) {
        break missingId;
      }

      id = R.id.iv_user_avatar;
      ImageView ivUserAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivUserAvatar == null) {
        break missingId;
      }

      id = R.id.ll_baby_group;
      LinearLayout llBabyGroup = ViewBindings.findChildViewById(rootView, id);
      if (llBabyGroup == null) {
        break missingId;
      }

      id = R.id.ll_help_group;
      LinearLayout llHelpGroup = ViewBindings.findChildViewById(rootView, id);
      if (llHelpGroup == null) {
        break missingId;
      }

      id = R.id.ll_ledger_group;
      LinearLayout llLedgerGroup = ViewBindings.findChildViewById(rootView, id);
      if (llLedgerGroup == null) {
        break missingId;
      }

      id = R.id.ll_logout;
      TextView llLogout = ViewBindings.findChildViewById(rootView, id);
      if (llLogout == null) {
        break missingId;
      }

      id = R.id.ll_other_group;
      LinearLayout llOtherGroup = ViewBindings.findChildViewById(rootView, id);
      if (llOtherGroup == null) {
        break missingId;
      }

      id = R.id.ll_tool_group;
      LinearLayout llToolGroup = ViewBindings.findChildViewById(rootView, id);
      if (llToolGroup == null) {
        break missingId;
      }

      id = R.id.ll_user_info;
      LinearLayout llUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (llUserInfo == null) {
        break missingId;
      }

      id = R.id.rv_babies;
      // The RecyclerView is only located here; no adapter or layout manager is set, so callers
      // configure it themselves.
      RecyclerView rvBabies = ViewBindings.findChildViewById(rootView, id);
      if (rvBabies == null) {
        break missingId;
      }

      id = R.id.tv_days_with_baby;
      TextView tvDaysWithBaby = ViewBindings.findChildViewById(rootView, id);
      if (tvDaysWithBaby == null) {
        break missingId;
      }

      id = R.id.tv_icp;
      TextView tvIcp = ViewBindings.findChildViewById(rootView, id);
      if (tvIcp == null) {
        break missingId;
      }

      id = R.id.tv_login_hint;
      TextView tvLoginHint = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginHint == null) {
        break missingId;
      }

      id = R.id.tv_photo_total;
      TextView tvPhotoTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvPhotoTotal == null) {
        break missingId;
      }

      id = R.id.tv_piggy_balance;
      TextView tvPiggyBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvPiggyBalance == null) {
        break missingId;
      }

      id = R.id.tv_prepaid_remain;
      TextView tvPrepaidRemain = ViewBindings.findChildViewById(rootView, id);
      if (tvPrepaidRemain == null) {
        break missingId;
      }

      id = R.id.tv_record_total;
      TextView tvRecordTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordTotal == null) {
        break missingId;
      }

      id = R.id.tv_user_info;
      TextView tvUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvUserInfo == null) {
        break missingId;
      }

      // Reached only after all 24 checks pass; the cast requires the layout's root element to be a
      // FrameLayout, otherwise ClassCastException is thrown here.
      return new FragmentMineBinding((FrameLayout) rootView, cardPiggy, cardPrepaid, headerBaby,
          headerHelp, headerLedger, headerOther, headerTool, ivUserAvatar, llBabyGroup, llHelpGroup,
          llLedgerGroup, llLogout, llOtherGroup, llToolGroup, llUserInfo, rvBabies, tvDaysWithBaby,
          tvIcp, tvLoginHint, tvPhotoTotal, tvPiggyBalance, tvPrepaidRemain, tvRecordTotal,
          tvUserInfo);
    }
    // getResourceName turns the numeric ID into a full name of the form package:id/entry, so the
    // message shows a name ending in id/tv_icp, for example, rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
