/*
 * Gives typed access to the vehicle group layout: cancel and done buttons, a recycler, a text view
 * and two divider views. inflate loads the layout and passes its root to bind. bind looks up each
 * child by id and either builds the instance through the private constructor or throws at the
 * first missing view.
 */
package com.lorvarix.connect.rapide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.lorvarix.connect.rapide.R;

public final class FragmentVehicleGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final View divider2;

  @NonNull
  public final MaterialButton doneButton;

  @NonNull
  public final RecyclerView groupRecycler;

  @NonNull
  public final TextView textView;

  @NonNull
  public final View view2;

  private FragmentVehicleGroupBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialButton cancelButton, @NonNull View divider2,
      @NonNull MaterialButton doneButton, @NonNull RecyclerView groupRecycler,
      @NonNull TextView textView, @NonNull View view2) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.divider2 = divider2;
    this.doneButton = doneButton;
    this.groupRecycler = groupRecycler;
    this.textView = textView;
    this.view2 = view2;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVehicleGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root has no container layout params and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVehicleGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; when attachToParent is true, the root is added by
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_vehicle_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVehicleGroupBinding bind(@NonNull View rootView) {
    int id;
    // The order is cancelButton, divider2, doneButton, groupRecycler, textView, view2. id is
    // written before each lookup, so after a break it names the first view not found.
    missingId: {
      id = R.id.cancelButton;
      MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.doneButton;
      MaterialButton doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.groupRecycler;
      // Only located here; no adapter or layout manager is set, so the list stays empty until a
      // caller supplies them.
      RecyclerView groupRecycler = ViewBindings.findChildViewById(rootView, id);
      if (groupRecycler == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      return new FragmentVehicleGroupBinding((LinearLayoutCompat) rootView, cancelButton, divider2,
          doneButton, groupRecycler, textView, view2);
    }
    // Example: without doneButton, cancelButton and divider2 are found, id stays R.id.doneButton,
    // and the message ends with its name in package:id/doneButton form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
