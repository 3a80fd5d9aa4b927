/*
 * Gives typed access to the views of the vehicle detail layout: a back icon, a progress bar, a
 * date range button, two plain views and two nested sections. The inflate overloads load the
 * layout and pass its root to bind, which finds every child in a fixed order and builds the
 * instance through the private constructor. The detail and empty sections are bound by their own
 * classes, so a view missing inside either section makes that class throw before this one
 * finishes.
 */
package com.lorvarix.connect.rapide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.lorvarix.connect.rapide.R;

public final class FragmentVehicleDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FragmentVehicleJourneyInfoBinding detailLayout;

  @NonNull
  public final FragmentVehicleJourneyEmptyStateBinding emptyLayout;

  @NonNull
  public final AppCompatImageView iBack;

  @NonNull
  public final View listDivider;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialButton tDateRange;

  @NonNull
  public final View view;

  private FragmentVehicleDetailBinding(@NonNull LinearLayout rootView,
      @NonNull FragmentVehicleJourneyInfoBinding detailLayout,
      @NonNull FragmentVehicleJourneyEmptyStateBinding emptyLayout,
      @NonNull AppCompatImageView iBack, @NonNull View listDivider,
      @NonNull ProgressBar progressBar, @NonNull MaterialButton tDateRange, @NonNull View view) {
    this.rootView = rootView;
    this.detailLayout = detailLayout;
    this.emptyLayout = emptyLayout;
    this.iBack = iBack;
    this.listDivider = listDivider;
    this.progressBar = progressBar;
    this.tDateRange = tDateRange;
    this.view = view;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVehicleDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVehicleDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to work out layout params, and attaching is done below; with
    // attachToParent true, a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_vehicle_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVehicleDetailBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a null result that breaks out leaves id on the first
    // missing view, and the lookups after it never run.
    missingId: {
      id = R.id.detail_layout;
      View detailLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailLayout == null) {
        break missingId;
      }
      // The nested bind casts this view to NestedScrollView and looks up its own children, so the
      // view under detail_layout must be the root of the info section.
      FragmentVehicleJourneyInfoBinding binding_detailLayout = FragmentVehicleJourneyInfoBinding.bind(detailLayout);

      id = R.id.empty_layout;
      View emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }
      FragmentVehicleJourneyEmptyStateBinding binding_emptyLayout = FragmentVehicleJourneyEmptyStateBinding.bind(emptyLayout);

      id = R.id.i_back;
      AppCompatImageView iBack = ViewBindings.findChildViewById(rootView, id);
      if (iBack == null) {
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

      id = R.id.t_date_range;
      MaterialButton tDateRange = ViewBindings.findChildViewById(rootView, id);
      if (tDateRange == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      return new FragmentVehicleDetailBinding((LinearLayout) rootView, binding_detailLayout,
          binding_emptyLayout, iBack, listDivider, progressBar, tDateRange, view);
    }
    // Example: if t_date_range is absent, id still holds R.id.t_date_range, and getResourceName
    // gives its full name in package:id/t_date_range form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
