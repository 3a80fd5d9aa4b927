/*
 * Gives typed access to the view_filter_group layout: a HorizontalScrollView root plus
 * twenty-three required descendants. These are seven category rows with a name and a count
 * TextView each, a RelativeLayout wrapper and a divider. Callers either inflate the layout through
 * one of the two inflate overloads, both of which end in bind, or pass an already inflated root
 * straight to bind. bind looks up every descendant by ID before building the instance, so a
 * binding either holds all views or is never created. A single missing ID aborts with a
 * NullPointerException naming that resource.
 */
package com.lorvarix.connect.rapide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvarix.connect.rapide.R;

/**
 * The constructor is private, so instances come only from bind, and code holding one can read
 * every public field without a null check; the fields are references into the hierarchy under
 * getRoot, not copies.
 */
public final class ViewFilterGroupBinding implements ViewBinding {
  /**
   * Typed as HorizontalScrollView because bind casts the passed root to that class; a root of
   * another type fails with ClassCastException in bind, and only after all child lookups have
   * succeeded.
   */
  @NonNull
  private final HorizontalScrollView rootView;

  @NonNull
  public final LinearLayout coldChainLayout;

  @NonNull
  public final LinearLayout electricVehicleLayout;

  /**
   * eventCount and eventName fields come in seven pairs sharing a suffix (Cold, Driving, Ev,
   * Idling, Moved, NotMoved, Stopped); in the XML IDs only notMoved keeps camel case, e.g.
   * event_count_notMoved, which matters when renaming IDs.
   */
  @NonNull
  public final TextView eventCountCold;

  @NonNull
  public final TextView eventCountDriving;

  @NonNull
  public final TextView eventCountEv;

  @NonNull
  public final TextView eventCountIdling;

  @NonNull
  public final TextView eventCountMoved;

  @NonNull
  public final TextView eventCountNotMoved;

  @NonNull
  public final TextView eventCountStopped;

  @NonNull
  public final LinearLayout eventDrivingLayout;

  @NonNull
  public final LinearLayout eventIdlingLayout;

  @NonNull
  public final LinearLayout eventMovedLayout;

  @NonNull
  public final TextView eventNameCold;

  @NonNull
  public final TextView eventNameDriving;

  @NonNull
  public final TextView eventNameEv;

  @NonNull
  public final TextView eventNameIdling;

  @NonNull
  public final TextView eventNameMoved;

  @NonNull
  public final TextView eventNameNotMoved;

  @NonNull
  public final TextView eventNameStopped;

  @NonNull
  public final LinearLayout eventNotMovedLayout;

  @NonNull
  public final LinearLayout eventStoppedLayout;

  /**
   * findChildViewById is generic and its result is cast at the assignment in bind, so a view of
   * another widget class under event_type_wrapper fails with ClassCastException rather than the
   * missing-view error.
   */
  @NonNull
  public final RelativeLayout eventTypeWrapper;

  /**
   * Typed as plain View, so any widget class under filter_divider satisfies bind.
   */
  @NonNull
  public final View filterDivider;

  private ViewFilterGroupBinding(@NonNull HorizontalScrollView rootView,
      @NonNull LinearLayout coldChainLayout, @NonNull LinearLayout electricVehicleLayout,
      @NonNull TextView eventCountCold, @NonNull TextView eventCountDriving,
      @NonNull TextView eventCountEv, @NonNull TextView eventCountIdling,
      @NonNull TextView eventCountMoved, @NonNull TextView eventCountNotMoved,
      @NonNull TextView eventCountStopped, @NonNull LinearLayout eventDrivingLayout,
      @NonNull LinearLayout eventIdlingLayout, @NonNull LinearLayout eventMovedLayout,
      @NonNull TextView eventNameCold, @NonNull TextView eventNameDriving,
      @NonNull TextView eventNameEv, @NonNull TextView eventNameIdling,
      @NonNull TextView eventNameMoved, @NonNull TextView eventNameNotMoved,
      @NonNull TextView eventNameStopped, @NonNull LinearLayout eventNotMovedLayout,
      @NonNull LinearLayout eventStoppedLayout, @NonNull RelativeLayout eventTypeWrapper,
      @NonNull View filterDivider) {
    // The constructor does no lookups or checks of its own; because most parameters share the
    // TextView or LinearLayout type, a swapped argument in bind would still compile and silently
    // bind the wrong view.
    this.rootView = rootView;
    this.coldChainLayout = coldChainLayout;
    this.electricVehicleLayout = electricVehicleLayout;
    this.eventCountCold = eventCountCold;
    this.eventCountDriving = eventCountDriving;
    this.eventCountEv = eventCountEv;
    this.eventCountIdling = eventCountIdling;
    this.eventCountMoved = eventCountMoved;
    this.eventCountNotMoved = eventCountNotMoved;
    this.eventCountStopped = eventCountStopped;
    this.eventDrivingLayout = eventDrivingLayout;
    this.eventIdlingLayout = eventIdlingLayout;
    this.eventMovedLayout = eventMovedLayout;
    this.eventNameCold = eventNameCold;
    this.eventNameDriving = eventNameDriving;
    this.eventNameEv = eventNameEv;
    this.eventNameIdling = eventNameIdling;
    this.eventNameMoved = eventNameMoved;
    this.eventNameNotMoved = eventNameNotMoved;
    this.eventNameStopped = eventNameStopped;
    this.eventNotMovedLayout = eventNotMovedLayout;
    this.eventStoppedLayout = eventStoppedLayout;
    this.eventTypeWrapper = eventTypeWrapper;
    this.filterDivider = filterDivider;
  }

  @Override
  @NonNull
  public HorizontalScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes have no parent to build LayoutParams
   * from and are dropped; the caller supplies params when adding the root later.
   */
  @NonNull
  public static ViewFilterGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFilterGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflater returns the layout root itself rather than
    // parent, while parent is still used to build matching LayoutParams; attachment, when asked
    // for, is done by addView below.
    View root = inflater.inflate(R.layout.view_filter_group, parent, false);
    // attachToParent true with a null parent reaches addView on null and throws
    // NullPointerException, so a parent is required whenever attachment is requested.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after addView, so a missing child ID throws while the root is already attached
    // to parent.
    return bind(root);
  }

  @NonNull
  public static ViewFilterGroupBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the ID of the lookup
    // that failed, which the error path turns into a resource name.
    int id;
    // Every failed lookup breaks out of this block to the shared throw below; only passing all
    // twenty-three checks reaches the return inside it.
    missingId: {
      // Lookups run in this fixed order and stop at the first miss, so when several IDs are absent
      // only the earliest is reported, e.g. cold_chain_layout before event_count_cold.
      // findChildViewById searches the descendants of rootView but skips rootView itself.
      id = R.id.cold_chain_layout;
      LinearLayout coldChainLayout = ViewBindings.findChildViewById(rootView, id);
      if (coldChainLayout == null) {
        break missingId;
      }

      id = R.id.electric_vehicle_layout;
      LinearLayout electricVehicleLayout = ViewBindings.findChildViewById(rootView, id);
      if (electricVehicleLayout == null) {
        break missingId;
      }

      id = R.id.event_count_cold;
      TextView eventCountCold = ViewBindings.findChildViewById(rootView, id);
      if (eventCountCold == null) {
        break missingId;
      }

      id = R.id.event_count_driving;
      TextView eventCountDriving = ViewBindings.findChildViewById(rootView, id);
      if (eventCountDriving == null) {
        break missingId;
      }

      id = R.id.event_count_ev;
      TextView eventCountEv = ViewBindings.findChildViewById(rootView, id);
      if (eventCountEv == null) {
        break missingId;
      }

      id = R.id.event_count_idling;
      TextView eventCountIdling = ViewBindings.findChildViewById(rootView, id);
      if (eventCountIdling == null) {
        break missingId;
      }

      id = R.id.event_count_moved;
      TextView eventCountMoved = ViewBindings.findChildViewById(rootView, id);
      if (eventCountMoved == null) {
        break missingId;
      }

      id = R.id.event_count_notMoved;
      TextView eventCountNotMoved = ViewBindings.findChildViewById(rootView, id);
      if (eventCountNotMoved == null) {
        break missingId;
      }

      id = R.id.event_count_stopped;
      TextView eventCountStopped = ViewBindings.findChildViewById(rootView, id);
      if (eventCountStopped == null) {
        break missingId;
      }

      id = R.id.event_driving_layout;
      LinearLayout eventDrivingLayout = ViewBindings.findChildViewById(rootView, id);
      if (eventDrivingLayout == null) {
        break missingId;
      }

      id = R.id.event_idling_layout;
      LinearLayout eventIdlingLayout = ViewBindings.findChildViewById(rootView, id);
      if (eventIdlingLayout == null) {
        break missingId;
      }

      id = R.id.event_moved_layout;
      LinearLayout eventMovedLayout = ViewBindings.findChildViewById(rootView, id);
      if (eventMovedLayout == null) {
        break missingId;
      }

      id = R.id.event_name_cold;
      TextView eventNameCold = ViewBindings.findChildViewById(rootView, id);
      if (eventNameCold == null) {
        break missingId;
      }

      id = R.id.event_name_driving;
      TextView eventNameDriving = ViewBindings.findChildViewById(rootView, id);
      if (eventNameDriving == null) {
        break missingId;
      }

      id = R.id.event_name_ev;
      TextView eventNameEv = ViewBindings.findChildViewById(rootView, id);
      if (eventNameEv == null) {
        break missingId;
      }

      id = R.id.event_name_idling;
      TextView eventNameIdling = ViewBindings.findChildViewById(rootView, id);
      if (eventNameIdling == null) {
        break missingId;
      }

      id = R.id.event_name_moved;
      TextView eventNameMoved = ViewBindings.findChildViewById(rootView, id);
      if (eventNameMoved == null) {
        break missingId;
      }

      id = R.id.event_name_notMoved;
      TextView eventNameNotMoved = ViewBindings.findChildViewById(rootView, id);
      if (eventNameNotMoved == null) {
        break missingId;
      }

      id = R.id.event_name_stopped;
      TextView eventNameStopped = ViewBindings.findChildViewById(rootView, id);
      if (eventNameStopped == null) {
        break missingId;
      }

      id = R.id.event_notMoved_layout;
      LinearLayout eventNotMovedLayout = ViewBindings.findChildViewById(rootView, id);
      if (eventNotMovedLayout == null) {
        break missingId;
      }

      id = R.id.event_stopped_layout;
      LinearLayout eventStoppedLayout = ViewBindings.findChildViewById(rootView, id);
      if (eventStoppedLayout == null) {
        break missingId;
      }

      id = R.id.event_type_wrapper;
      RelativeLayout eventTypeWrapper = ViewBindings.findChildViewById(rootView, id);
      if (eventTypeWrapper == null) {
        break missingId;
      }

      id = R.id.filter_divider;
      View filterDivider = ViewBindings.findChildViewById(rootView, id);
      if (filterDivider == null) {
        break missingId;
      }

      return new ViewFilterGroupBinding((HorizontalScrollView) rootView, coldChainLayout,
          electricVehicleLayout, eventCountCold, eventCountDriving, eventCountEv,
          eventCountIdling, eventCountMoved, eventCountNotMoved, eventCountStopped,
          eventDrivingLayout, eventIdlingLayout, eventMovedLayout, eventNameCold,
          eventNameDriving, eventNameEv, eventNameIdling, eventNameMoved, eventNameNotMoved,
          eventNameStopped, eventNotMovedLayout, eventStoppedLayout, eventTypeWrapper,
          filterDivider);
    }
    // getResourceName gives the qualified form package:type/entry, so a missing divider produces a
    // message ending in :id/filter_divider.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps bind's NonNull result and every field's NonNull
    // annotation true.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
