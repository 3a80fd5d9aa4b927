/*
 * Gives typed access to the views of one journey segment row: four images, three plain line views
 * and eighteen text views. inflate inflates R.layout.row_journey_segment and passes the root to
 * bind. bind looks up all twenty-five children in the same order as the fields and stops at the
 * first one that is absent, throwing a NullPointerException that names its id. Otherwise it casts
 * the root to ConstraintLayout and fills the private constructor. Callers may also call bind
 * directly on a row view that is already inflated, since bind does not depend on how the view was
 * created.
 */
package com.lorvarix.connect.rapide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvarix.connect.rapide.R;

/**
 * Instances come only from bind, since the constructor is private; every field is final and
 * non-null once constructed.
 */
public final class RowJourneySegmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView iSgCircleEnd;

  @NonNull
  public final AppCompatImageView iSgParking;

  @NonNull
  public final AppCompatImageView iSgStartCircle;

  @NonNull
  public final AppCompatImageView iSgStop;

  /**
   * Declared as a plain View, so only View methods are available without a cast; the same holds
   * for sgLineEnd and sgLineStop.
   */
  @NonNull
  public final View sgLine;

  @NonNull
  public final View sgLineEnd;

  @NonNull
  public final View sgLineStop;

  @NonNull
  public final TextView tIndividualSgEndTime;

  @NonNull
  public final TextView tSgAddressEnd;

  @NonNull
  public final TextView tSgAddressStart;

  @NonNull
  public final TextView tSgDistance;

  @NonNull
  public final TextView tSgDistanceTitle;

  @NonNull
  public final TextView tSgDriver;

  @NonNull
  public final TextView tSgDriverName;

  @NonNull
  public final TextView tSgDriving;

  @NonNull
  public final TextView tSgDrivingTime;

  @NonNull
  public final TextView tSgEnd;

  @NonNull
  public final TextView tSgEndSegmentNo;

  @NonNull
  public final TextView tSgIdling;

  @NonNull
  public final TextView tSgIdlingTime;

  @NonNull
  public final TextView tSgSegmentNo;

  @NonNull
  public final TextView tSgSeperator;

  @NonNull
  public final TextView tSgStoppedTime;

  @NonNull
  public final TextView tSgTimeEnd;

  @NonNull
  public final TextView tSgTimeStart;

  /**
   * Argument order must match the order in which bind passes the lookups; many parameters share a
   * type, so a swap would still compile and bind the wrong view to a field.
   */
  private RowJourneySegmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView iSgCircleEnd, @NonNull AppCompatImageView iSgParking,
      @NonNull AppCompatImageView iSgStartCircle, @NonNull AppCompatImageView iSgStop,
      @NonNull View sgLine, @NonNull View sgLineEnd, @NonNull View sgLineStop,
      @NonNull TextView tIndividualSgEndTime, @NonNull TextView tSgAddressEnd,
      @NonNull TextView tSgAddressStart, @NonNull TextView tSgDistance,
      @NonNull TextView tSgDistanceTitle, @NonNull TextView tSgDriver,
      @NonNull TextView tSgDriverName, @NonNull TextView tSgDriving,
      @NonNull TextView tSgDrivingTime, @NonNull TextView tSgEnd,
      @NonNull TextView tSgEndSegmentNo, @NonNull TextView tSgIdling,
      @NonNull TextView tSgIdlingTime, @NonNull TextView tSgSegmentNo,
      @NonNull TextView tSgSeperator, @NonNull TextView tSgStoppedTime,
      @NonNull TextView tSgTimeEnd, @NonNull TextView tSgTimeStart) {
    this.rootView = rootView;
    this.iSgCircleEnd = iSgCircleEnd;
    this.iSgParking = iSgParking;
    this.iSgStartCircle = iSgStartCircle;
    this.iSgStop = iSgStop;
    this.sgLine = sgLine;
    this.sgLineEnd = sgLineEnd;
    this.sgLineStop = sgLineStop;
    this.tIndividualSgEndTime = tIndividualSgEndTime;
    this.tSgAddressEnd = tSgAddressEnd;
    this.tSgAddressStart = tSgAddressStart;
    this.tSgDistance = tSgDistance;
    this.tSgDistanceTitle = tSgDistanceTitle;
    this.tSgDriver = tSgDriver;
    this.tSgDriverName = tSgDriverName;
    this.tSgDriving = tSgDriving;
    this.tSgDrivingTime = tSgDrivingTime;
    this.tSgEnd = tSgEnd;
    this.tSgEndSegmentNo = tSgEndSegmentNo;
    this.tSgIdling = tSgIdling;
    this.tSgIdlingTime = tSgIdlingTime;
    this.tSgSegmentNo = tSgSegmentNo;
    this.tSgSeperator = tSgSeperator;
    this.tSgStoppedTime = tSgStoppedTime;
    this.tSgTimeEnd = tSgTimeEnd;
    this.tSgTimeStart = tSgTimeStart;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowJourneySegmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the row root's layout attributes are not turned into layout
    // params, as the inflater has no parent to build them from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowJourneySegmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the row root itself and can be handed to
    // bind; a non-null parent still lets its layout params be applied without adding the row.
    View root = inflater.inflate(R.layout.row_journey_segment, parent, false);
    // A true flag requires a non-null parent; a null parent throws NullPointerException at
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowJourneySegmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Every lookup below follows the same pattern: set id, search under rootView, break on null.
    // The break leaves the block, so the return is skipped and the throw after it runs.
    missingId: {
      id = R.id.i_sg_circle_end;
      AppCompatImageView iSgCircleEnd = ViewBindings.findChildViewById(rootView, id);
      if (iSgCircleEnd == null) {
        break missingId;
      }

      id = R.id.i_sg_parking;
      AppCompatImageView iSgParking = ViewBindings.findChildViewById(rootView, id);
      if (iSgParking == null) {
        break missingId;
      }

      id = R.id.i_sg_start_circle;
      AppCompatImageView iSgStartCircle = ViewBindings.findChildViewById(rootView, id);
      if (iSgStartCircle == null) {
        break missingId;
      }

      id = R.id.i_sg_stop;
      AppCompatImageView iSgStop = ViewBindings.findChildViewById(rootView, id);
      if (iSgStop == null) {
        break missingId;
      }

      id = R.id.sg_line;
      View sgLine = ViewBindings.findChildViewById(rootView, id);
      if (sgLine == null) {
        break missingId;
      }

      id = R.id.sg_line_end;
      View sgLineEnd = ViewBindings.findChildViewById(rootView, id);
      if (sgLineEnd == null) {
        break missingId;
      }

      id = R.id.sg_line_stop;
      View sgLineStop = ViewBindings.findChildViewById(rootView, id);
      if (sgLineStop == null) {
        break missingId;
      }

      // If this lookup fails, the seven views before it have already been found, but id now holds
      // R.id.t_individual_sg_end_time, so the error names this view and none of the earlier ones.
      id = R.id.t_individual_sg_end_time;
      TextView tIndividualSgEndTime = ViewBindings.findChildViewById(rootView, id);
      if (tIndividualSgEndTime == null) {
        break missingId;
      }

      id = R.id.t_sg_address_end;
      TextView tSgAddressEnd = ViewBindings.findChildViewById(rootView, id);
      if (tSgAddressEnd == null) {
        break missingId;
      }

      id = R.id.t_sg_address_start;
      TextView tSgAddressStart = ViewBindings.findChildViewById(rootView, id);
      if (tSgAddressStart == null) {
        break missingId;
      }

      id = R.id.t_sg_distance;
      TextView tSgDistance = ViewBindings.findChildViewById(rootView, id);
      if (tSgDistance == null) {
        break missingId;
      }

      id = R.id.t_sg_distance_title;
      TextView tSgDistanceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tSgDistanceTitle == null) {
        break missingId;
      }

      id = R.id.t_sg_driver;
      TextView tSgDriver = ViewBindings.findChildViewById(rootView, id);
      if (tSgDriver == null) {
        break missingId;
      }

      id = R.id.t_sg_driver_name;
      TextView tSgDriverName = ViewBindings.findChildViewById(rootView, id);
      if (tSgDriverName == null) {
        break missingId;
      }

      id = R.id.t_sg_driving;
      TextView tSgDriving = ViewBindings.findChildViewById(rootView, id);
      if (tSgDriving == null) {
        break missingId;
      }

      id = R.id.t_sg_driving_time;
      TextView tSgDrivingTime = ViewBindings.findChildViewById(rootView, id);
      if (tSgDrivingTime == null) {
        break missingId;
      }

      id = R.id.t_sg_end;
      TextView tSgEnd = ViewBindings.findChildViewById(rootView, id);
      if (tSgEnd == null) {
        break missingId;
      }

      id = R.id.t_sg_end_segment_no;
      TextView tSgEndSegmentNo = ViewBindings.findChildViewById(rootView, id);
      if (tSgEndSegmentNo == null) {
        break missingId;
      }

      id = R.id.t_sg_idling;
      TextView tSgIdling = ViewBindings.findChildViewById(rootView, id);
      if (tSgIdling == null) {
        break missingId;
      }

      id = R.id.t_sg_idling_time;
      TextView tSgIdlingTime = ViewBindings.findChildViewById(rootView, id);
      if (tSgIdlingTime == null) {
        break missingId;
      }

      id = R.id.t_sg_segment_no;
      TextView tSgSegmentNo = ViewBindings.findChildViewById(rootView, id);
      if (tSgSegmentNo == null) {
        break missingId;
      }

      id = R.id.t_sg_seperator;
      TextView tSgSeperator = ViewBindings.findChildViewById(rootView, id);
      if (tSgSeperator == null) {
        break missingId;
      }

      id = R.id.t_sg_stopped_time;
      TextView tSgStoppedTime = ViewBindings.findChildViewById(rootView, id);
      if (tSgStoppedTime == null) {
        break missingId;
      }

      id = R.id.t_sg_time_end;
      TextView tSgTimeEnd = ViewBindings.findChildViewById(rootView, id);
      if (tSgTimeEnd == null) {
        break missingId;
      }

      id = R.id.t_sg_time_start;
      TextView tSgTimeStart = ViewBindings.findChildViewById(rootView, id);
      if (tSgTimeStart == null) {
        break missingId;
      }

      // The ConstraintLayout cast is done last, so a wrong root type shows up only once all
      // twenty-five children exist.
      return new RowJourneySegmentBinding((ConstraintLayout) rootView, iSgCircleEnd, iSgParking,
          iSgStartCircle, iSgStop, sgLine, sgLineEnd, sgLineStop, tIndividualSgEndTime,
          tSgAddressEnd, tSgAddressStart, tSgDistance, tSgDistanceTitle, tSgDriver, tSgDriverName,
          tSgDriving, tSgDrivingTime, tSgEnd, tSgEndSegmentNo, tSgIdling, tSgIdlingTime,
          tSgSegmentNo, tSgSeperator, tSgStoppedTime, tSgTimeEnd, tSgTimeStart);
    }
    // getResourceName turns id into package:type/entry text, for example ending in
    // id/t_sg_time_start when that last lookup fails; only the first absent view in lookup order
    // is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
