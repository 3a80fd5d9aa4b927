/*
 * Binds the row_vehicle layout to typed references. The inflate methods expand the layout and hand
 * its root to bind. bind looks up nine required child views by id, and only when every one is
 * found does it build a holder around them and the ConstraintLayout root. If a child is missing,
 * bind throws a NullPointerException naming that view's resource id, so a holder never carries a
 * null field.
 */
package com.lorvarix.connect.rapide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvarix.connect.rapide.R;

/**
 * Each view field is public final and set once by the private constructor, so callers read views
 * directly but can only get an instance through bind or inflate.
 */
@SuppressWarnings("unused")
public final class RowVehicleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView iEventColor;

  @NonNull
  public final TextView tAssetAddress;

  @NonNull
  public final TextView tAssetDate;

  /**
   * Declared as Space, so the element under t_asset_date_spacer must be a Space; any other class
   * fails the assignment cast in bind with a ClassCastException.
   */
  @NonNull
  public final Space tAssetDateSpacer;

  @NonNull
  public final TextView tAssetDriver;

  @NonNull
  public final TextView tAssetEventType;

  @NonNull
  public final TextView tAssetRegistration;

  @NonNull
  public final TextView tColdChain;

  @NonNull
  public final TextView tElectricVehicle;

  private RowVehicleBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView iEventColor, @NonNull TextView tAssetAddress,
      @NonNull TextView tAssetDate, @NonNull Space tAssetDateSpacer,
      @NonNull TextView tAssetDriver, @NonNull TextView tAssetEventType,
      @NonNull TextView tAssetRegistration, @NonNull TextView tColdChain,
      @NonNull TextView tElectricVehicle) {
    // bind passes its locals positionally, so swapping two same-typed arguments in that call would
    // still compile but point the fields at the wrong views.
    this.rootView = rootView;
    this.iEventColor = iEventColor;
    this.tAssetAddress = tAssetAddress;
    this.tAssetDate = tAssetDate;
    this.tAssetDateSpacer = tAssetDateSpacer;
    this.tAssetDriver = tAssetDriver;
    this.tAssetEventType = tAssetEventType;
    this.tAssetRegistration = tAssetRegistration;
    this.tColdChain = tColdChain;
    this.tElectricVehicle = tElectricVehicle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowVehicleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowVehicleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, because with true LayoutInflater returns the
    // parent instead of the layout root that bind needs; passing parent still gives the root its
    // layout params.
    View root = inflater.inflate(R.layout.row_vehicle, parent, false);
    // When attachToParent is true the parent must be non-null, since it is dereferenced to add the
    // root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowVehicleBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup stores its id before searching, so a break leaves id holding the one that
    // failed. Lookups run in this order, so if t_asset_driver and t_cold_chain were both absent
    // the message names t_asset_driver.
    missingId: {
      id = R.id.i_event_color;
      AppCompatImageView iEventColor = ViewBindings.findChildViewById(rootView, id);
      if (iEventColor == null) {
        break missingId;
      }

      id = R.id.t_asset_address;
      TextView tAssetAddress = ViewBindings.findChildViewById(rootView, id);
      if (tAssetAddress == null) {
        break missingId;
      }

      id = R.id.t_asset_date;
      TextView tAssetDate = ViewBindings.findChildViewById(rootView, id);
      if (tAssetDate == null) {
        break missingId;
      }

      id = R.id.t_asset_date_spacer;
      Space tAssetDateSpacer = ViewBindings.findChildViewById(rootView, id);
      if (tAssetDateSpacer == null) {
        break missingId;
      }

      id = R.id.t_asset_driver;
      TextView tAssetDriver = ViewBindings.findChildViewById(rootView, id);
      if (tAssetDriver == null) {
        break missingId;
      }

      id = R.id.t_asset_event_type;
      TextView tAssetEventType = ViewBindings.findChildViewById(rootView, id);
      if (tAssetEventType == null) {
        break missingId;
      }

      id = R.id.t_asset_registration;
      TextView tAssetRegistration = ViewBindings.findChildViewById(rootView, id);
      if (tAssetRegistration == null) {
        break missingId;
      }

      id = R.id.t_cold_chain;
      TextView tColdChain = ViewBindings.findChildViewById(rootView, id);
      if (tColdChain == null) {
        break missingId;
      }

      id = R.id.t_electric_vehicle;
      TextView tElectricVehicle = ViewBindings.findChildViewById(rootView, id);
      if (tElectricVehicle == null) {
        break missingId;
      }

      return new RowVehicleBinding((ConstraintLayout) rootView, iEventColor, tAssetAddress,
          tAssetDate, tAssetDateSpacer, tAssetDriver, tAssetEventType, tAssetRegistration,
          tColdChain, tElectricVehicle);
    }
    // Turns the numeric id into a full name of the form package:id/t_asset_date, so the message
    // names the view as the layout does.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
