/*
 * Exposes the journey information layout: a NestedScrollView with a header panel, an event bar, a
 * refresh button, a segments recycler, three segment layouts, and text views for times,
 * registration and driver. Callers can inflate it alone, or pass an already inflated view to bind,
 * as the detail binding does. bind resolves children one id at a time in a fixed order and reuses
 * the root for journeyDetailRootLayout. It either builds the instance through the private
 * constructor or throws, naming the first id it could not find.
 */
package com.lorvarix.connect.rapide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.lorvarix.connect.rapide.R;

public final class FragmentVehicleJourneyInfoBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView coldChainText;

  @NonNull
  public final View divider2;

  @NonNull
  public final View divider3;

  @NonNull
  public final LinearLayout drivingSegment;

  @NonNull
  public final TextView electricVehicleInfo;

  @NonNull
  public final AppCompatImageView eventBar;

  @NonNull
  public final ConstraintLayout headerPanel;

  @NonNull
  public final LinearLayout idlingSegment;

  /**
   * Not looked up by id; bind assigns the root view here, so this field has no missing-view check
   * of its own.
   */
  @NonNull
  public final NestedScrollView journeyDetailRootLayout;

  @NonNull
  public final MaterialButton refreshButton;

  @NonNull
  public final RecyclerView segmentsRecycler;

  @NonNull
  public final LinearLayout stopSegment;

  @NonNull
  public final TextView tAssetDriver;

  @NonNull
  public final TextView tDriving;

  @NonNull
  public final TextView tDrivingTime;

  @NonNull
  public final TextView tEventType;

  @NonNull
  public final TextView tIdling;

  @NonNull
  public final TextView tIdlingTime;

  @NonNull
  public final TextView tJourney;

  @NonNull
  public final TextView tRegistration;

  @NonNull
  public final TextView tStart;

  @NonNull
  public final TextView tStopped;

  @NonNull
  public final TextView tStoppedTime;

  @NonNull
  public final TextView tTime;

  /**
   * Takes 25 arguments by position. Most are TextView, so swapping two in the call from bind still
   * compiles but wires a field to the wrong view; the call must keep this exact order.
   */
  private FragmentVehicleJourneyInfoBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView coldChainText, @NonNull View divider2, @NonNull View divider3,
      @NonNull LinearLayout drivingSegment, @NonNull TextView electricVehicleInfo,
      @NonNull AppCompatImageView eventBar, @NonNull ConstraintLayout headerPanel,
      @NonNull LinearLayout idlingSegment, @NonNull NestedScrollView journeyDetailRootLayout,
      @NonNull MaterialButton refreshButton, @NonNull RecyclerView segmentsRecycler,
      @NonNull LinearLayout stopSegment, @NonNull TextView tAssetDriver, @NonNull TextView tDriving,
      @NonNull TextView tDrivingTime, @NonNull TextView tEventType, @NonNull TextView tIdling,
      @NonNull TextView tIdlingTime, @NonNull TextView tJourney, @NonNull TextView tRegistration,
      @NonNull TextView tStart, @NonNull TextView tStopped, @NonNull TextView tStoppedTime,
      @NonNull TextView tTime) {
    this.rootView = rootView;
    this.coldChainText = coldChainText;
    this.divider2 = divider2;
    this.divider3 = divider3;
    this.drivingSegment = drivingSegment;
    this.electricVehicleInfo = electricVehicleInfo;
    this.eventBar = eventBar;
    this.headerPanel = headerPanel;
    this.idlingSegment = idlingSegment;
    this.journeyDetailRootLayout = journeyDetailRootLayout;
    this.refreshButton = refreshButton;
    this.segmentsRecycler = segmentsRecycler;
    this.stopSegment = stopSegment;
    this.tAssetDriver = tAssetDriver;
    this.tDriving = tDriving;
    this.tDrivingTime = tDrivingTime;
    this.tEventType = tEventType;
    this.tIdling = tIdling;
    this.tIdlingTime = tIdlingTime;
    this.tJourney = tJourney;
    this.tRegistration = tRegistration;
    this.tStart = tStart;
    this.tStopped = tStopped;
    this.tStoppedTime = tStoppedTime;
    this.tTime = tTime;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVehicleJourneyInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVehicleJourneyInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached by the inflater; when attachToParent is true, the root is added through
    // addView, so parent must not be null.
    View root = inflater.inflate(R.layout.fragment_vehicle_journey_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * When called from the detail binding, rootView is the view found under detail_layout, so that
   * view must be a NestedScrollView containing every id below.
   */
  @NonNull
  public static FragmentVehicleJourneyInfoBinding bind(@NonNull View rootView) {
    int id;
    // Runs 23 lookups, ordered by field name. Each writes id before searching, so a break leaves
    // id on the failing view and the lookups after it are skipped.
    missingId: {
      id = R.id.cold_chain_text;
      // The result is cast to the declared type at this assignment, so a view of another class
      // under this id throws ClassCastException rather than the missing-view error.
      TextView coldChainText = ViewBindings.findChildViewById(rootView, id);
      if (coldChainText == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.divider3;
      View divider3 = ViewBindings.findChildViewById(rootView, id);
      if (divider3 == null) {
        break missingId;
      }

      id = R.id.driving_segment;
      LinearLayout drivingSegment = ViewBindings.findChildViewById(rootView, id);
      if (drivingSegment == null) {
        break missingId;
      }

      id = R.id.electric_vehicle_info;
      TextView electricVehicleInfo = ViewBindings.findChildViewById(rootView, id);
      if (electricVehicleInfo == null) {
        break missingId;
      }

      id = R.id.eventBar;
      AppCompatImageView eventBar = ViewBindings.findChildViewById(rootView, id);
      if (eventBar == null) {
        break missingId;
      }

      id = R.id.header_panel;
      ConstraintLayout headerPanel = ViewBindings.findChildViewById(rootView, id);
      if (headerPanel == null) {
        break missingId;
      }

      id = R.id.idling_segment;
      LinearLayout idlingSegment = ViewBindings.findChildViewById(rootView, id);
      if (idlingSegment == null) {
        break missingId;
      }

      // Taken from the root instead of searched, since findChildViewById looks only inside the
      // root's children; a root that is not a NestedScrollView fails this cast with
      // ClassCastException.
      NestedScrollView journeyDetailRootLayout = (NestedScrollView) rootView;

      id = R.id.refresh_button;
      MaterialButton refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.segmentsRecycler;
      // Only located; bind sets no adapter or layout manager, so the list shows nothing until a
      // caller supplies them.
      RecyclerView segmentsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (segmentsRecycler == null) {
        break missingId;
      }

      id = R.id.stop_segment;
      LinearLayout stopSegment = ViewBindings.findChildViewById(rootView, id);
      if (stopSegment == null) {
        break missingId;
      }

      id = R.id.t_asset_driver;
      TextView tAssetDriver = ViewBindings.findChildViewById(rootView, id);
      if (tAssetDriver == null) {
        break missingId;
      }

      id = R.id.t_driving;
      TextView tDriving = ViewBindings.findChildViewById(rootView, id);
      if (tDriving == null) {
        break missingId;
      }

      id = R.id.t_driving_time;
      TextView tDrivingTime = ViewBindings.findChildViewById(rootView, id);
      if (tDrivingTime == null) {
        break missingId;
      }

      id = R.id.t_event_type;
      TextView tEventType = ViewBindings.findChildViewById(rootView, id);
      if (tEventType == null) {
        break missingId;
      }

      id = R.id.t_idling;
      TextView tIdling = ViewBindings.findChildViewById(rootView, id);
      if (tIdling == null) {
        break missingId;
      }

      id = R.id.t_idling_time;
      TextView tIdlingTime = ViewBindings.findChildViewById(rootView, id);
      if (tIdlingTime == null) {
        break missingId;
      }

      id = R.id.t_journey;
      TextView tJourney = ViewBindings.findChildViewById(rootView, id);
      if (tJourney == null) {
        break missingId;
      }

      id = R.id.t_registration;
      TextView tRegistration = ViewBindings.findChildViewById(rootView, id);
      if (tRegistration == null) {
        break missingId;
      }

      id = R.id.t_start;
      TextView tStart = ViewBindings.findChildViewById(rootView, id);
      if (tStart == null) {
        break missingId;
      }

      id = R.id.t_stopped;
      TextView tStopped = ViewBindings.findChildViewById(rootView, id);
      if (tStopped == null) {
        break missingId;
      }

      id = R.id.t_stopped_time;
      TextView tStoppedTime = ViewBindings.findChildViewById(rootView, id);
      if (tStoppedTime == null) {
        break missingId;
      }

      id = R.id.t_time;
      TextView tTime = ViewBindings.findChildViewById(rootView, id);
      if (tTime == null) {
        break missingId;
      }

      // Arguments follow the constructor's order exactly; the cast root and
      // journeyDetailRootLayout are the same view passed twice.
      return new FragmentVehicleJourneyInfoBinding((NestedScrollView) rootView, coldChainText,
          divider2, divider3, drivingSegment, electricVehicleInfo, eventBar, headerPanel,
          idlingSegment, journeyDetailRootLayout, refreshButton, segmentsRecycler, stopSegment,
          tAssetDriver, tDriving, tDrivingTime, tEventType, tIdling, tIdlingTime, tJourney,
          tRegistration, tStart, tStopped, tStoppedTime, tTime);
    }
    // Example: in a layout without t_journey, the 17 earlier lookups succeed and id stays
    // R.id.t_journey. The message gives its full name in package:id/t_journey form, and the 5
    // lookups after it never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
