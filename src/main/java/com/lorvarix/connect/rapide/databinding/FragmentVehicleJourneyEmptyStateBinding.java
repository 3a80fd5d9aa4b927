/*
 * Binds the empty journey state layout, a ConstraintLayout holding a message, a road image, and
 * registration, address and date text views. bind looks up the child views by id and reuses the
 * root itself for emptyJourneyStateLayout. It then builds the instance through the private
 * constructor, or throws naming the first child it could not find.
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

public final class FragmentVehicleJourneyEmptyStateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView emptyEventMsg;

  /**
   * The same object as rootView; bind takes it from the root instead of a lookup, so it has no
   * missing-view check and can never appear in the error message.
   */
  @NonNull
  public final ConstraintLayout emptyJourneyStateLayout;

  @NonNull
  public final AppCompatImageView roadAvatar;

  @NonNull
  public final TextView tRegistrationEmpty;

  @NonNull
  public final TextView tVehicleAddress;

  @NonNull
  public final TextView tVehicleDate;

  private FragmentVehicleJourneyEmptyStateBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView emptyEventMsg, @NonNull ConstraintLayout emptyJourneyStateLayout,
      @NonNull AppCompatImageView roadAvatar, @NonNull TextView tRegistrationEmpty,
      @NonNull TextView tVehicleAddress, @NonNull TextView tVehicleDate) {
    this.rootView = rootView;
    this.emptyEventMsg = emptyEventMsg;
    this.emptyJourneyStateLayout = emptyJourneyStateLayout;
    this.roadAvatar = roadAvatar;
    this.tRegistrationEmpty = tRegistrationEmpty;
    this.tVehicleAddress = tVehicleAddress;
    this.tVehicleDate = tVehicleDate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVehicleJourneyEmptyStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVehicleJourneyEmptyStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the root; with attachToParent true, addView does, and a null
    // parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_vehicle_journey_empty_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVehicleJourneyEmptyStateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.empty_event_msg;
      TextView emptyEventMsg = ViewBindings.findChildViewById(rootView, id);
      if (emptyEventMsg == null) {
        break missingId;
      }

      // Taken directly because findChildViewById searches only the root's children and would not
      // return the root itself; a root that is not a ConstraintLayout throws ClassCastException
      // here.
      ConstraintLayout emptyJourneyStateLayout = (ConstraintLayout) rootView;

      id = R.id.roadAvatar;
      AppCompatImageView roadAvatar = ViewBindings.findChildViewById(rootView, id);
      if (roadAvatar == null) {
        break missingId;
      }

      // Lookups go in the order empty_event_msg, roadAvatar, t_registration_empty,
      // t_vehicle_address, t_vehicle_date, with id set first each time so a break leaves it on the
      // failing view.
      id = R.id.t_registration_empty;
      TextView tRegistrationEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tRegistrationEmpty == null) {
        break missingId;
      }

      id = R.id.t_vehicle_address;
      TextView tVehicleAddress = ViewBindings.findChildViewById(rootView, id);
      if (tVehicleAddress == null) {
        break missingId;
      }

      id = R.id.t_vehicle_date;
      TextView tVehicleDate = ViewBindings.findChildViewById(rootView, id);
      if (tVehicleDate == null) {
        break missingId;
      }

      return new FragmentVehicleJourneyEmptyStateBinding((ConstraintLayout) rootView, emptyEventMsg,
          emptyJourneyStateLayout, roadAvatar, tRegistrationEmpty, tVehicleAddress, tVehicleDate);
    }
    // Example: without t_vehicle_address, the three earlier lookups succeed, id stays
    // R.id.t_vehicle_address, and t_vehicle_date is never checked; the message ends with the
    // resource name of the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
