/*
 * Holds typed references to the views of the vehicle list layout so callers can reach them without
 * repeated lookups. Callers get an instance from inflate, which inflates
 * R.layout.fragment_vehicle_list and hands the root to bind, or they call bind directly on a view
 * that is already inflated. bind looks up each child by id in a fixed order, wraps the
 * filter-group child in ViewFilterGroupBinding and passes everything to the private constructor.
 * The first id that is not found stops binding with a NullPointerException naming that id. All
 * references are final and set once, so an instance keeps the views that were found at bind time.
 */
package com.lorvarix.connect.rapide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lorvarix.connect.rapide.R;

public final class FragmentVehicleListBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind casts it to LinearLayoutCompat, so binding a root of any
   * other type throws ClassCastException.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final View fragmentVehicleList;

  @NonNull
  public final RelativeLayout groupLayoutSelector;

  @NonNull
  public final MaterialButton groupSelector;

  @NonNull
  public final View listDivider;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialButton refreshButton;

  @NonNull
  public final TextInputEditText searchEditText;

  @NonNull
  public final TextInputLayout searchTextField;

  @NonNull
  public final TextView tGroupName;

  @NonNull
  public final RecyclerView vehiclesRecycler;

  /**
   * A nested binding object, not the view itself: the view found under R.id.viewFilterGroup is
   * passed to ViewFilterGroupBinding.bind and only its result is kept.
   */
  @NonNull
  public final ViewFilterGroupBinding viewFilterGroup;

  private FragmentVehicleListBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull View fragmentVehicleList, @NonNull RelativeLayout groupLayoutSelector,
      @NonNull MaterialButton groupSelector, @NonNull View listDivider,
      @NonNull ProgressBar progressBar, @NonNull MaterialButton refreshButton,
      @NonNull TextInputEditText searchEditText, @NonNull TextInputLayout searchTextField,
      @NonNull TextView tGroupName, @NonNull RecyclerView vehiclesRecycler,
      @NonNull ViewFilterGroupBinding viewFilterGroup) {
    this.rootView = rootView;
    this.fragmentVehicleList = fragmentVehicleList;
    this.groupLayoutSelector = groupLayoutSelector;
    this.groupSelector = groupSelector;
    this.listDivider = listDivider;
    this.progressBar = progressBar;
    this.refreshButton = refreshButton;
    this.searchEditText = searchEditText;
    this.searchTextField = searchTextField;
    this.tGroupName = tGroupName;
    this.vehiclesRecycler = vehiclesRecycler;
    this.viewFilterGroup = viewFilterGroup;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVehicleListBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the root gets no layout params from a parent
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVehicleListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from the parent
    // while leaving the add to the step below; in this case inflate returns the layout's own root,
    // which bind needs.
    View root = inflater.inflate(R.layout.fragment_vehicle_list, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVehicleListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // break missingId skips the return and falls through to the throw below, with id still holding
    // the id that was not found.
    missingId: {
      id = R.id.fragmentVehicleList;
      View fragmentVehicleList = ViewBindings.findChildViewById(rootView, id);
      if (fragmentVehicleList == null) {
        break missingId;
      }

      id = R.id.groupLayoutSelector;
      RelativeLayout groupLayoutSelector = ViewBindings.findChildViewById(rootView, id);
      if (groupLayoutSelector == null) {
        break missingId;
      }

      id = R.id.groupSelector;
      MaterialButton groupSelector = ViewBindings.findChildViewById(rootView, id);
      if (groupSelector == null) {
        break missingId;
      }

      id = R.id.listDivider;
      View listDivider = ViewBindings.findChildViewById(rootView, id);
      if (listDivider == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.refresh_button;
      MaterialButton refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.searchEditText;
      TextInputEditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.searchTextField;
      TextInputLayout searchTextField = ViewBindings.findChildViewById(rootView, id);
      if (searchTextField == null) {
        break missingId;
      }

      id = R.id.t_group_name;
      TextView tGroupName = ViewBindings.findChildViewById(rootView, id);
      if (tGroupName == null) {
        break missingId;
      }

      id = R.id.vehiclesRecycler;
      RecyclerView vehiclesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (vehiclesRecycler == null) {
        break missingId;
      }

      id = R.id.viewFilterGroup;
      // The filter group is found as a plain View and only then wrapped, so a missing include is
      // reported by its own id before the nested bind runs.
      View viewFilterGroup = ViewBindings.findChildViewById(rootView, id);
      if (viewFilterGroup == null) {
        break missingId;
      }
      ViewFilterGroupBinding binding_viewFilterGroup = ViewFilterGroupBinding.bind(viewFilterGroup);

      // The cast happens only after every lookup succeeds, so a missing view is reported before a
      // wrong root type is detected.
      return new FragmentVehicleListBinding((LinearLayoutCompat) rootView, fragmentVehicleList,
          groupLayoutSelector, groupSelector, listDivider, progressBar, refreshButton,
          searchEditText, searchTextField, tGroupName, vehiclesRecycler, binding_viewFilterGroup);
    }
    // getResourceName gives package:type/entry text; for example, if refresh_button is absent, id
    // equals R.id.refresh_button and the message ends with id/refresh_button. Only the first
    // missing view in lookup order is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
