/*
 * Binds the views of the vehicle search layout into one object of final references. inflate
 * inflates R.layout.fragment_vehicle_search and passes the root to bind, which looks up nine
 * children by id in order and wraps the search empty-state child with ViewSearchEmptyStateBinding.
 * bind then casts the root to ConstraintLayout and calls the private constructor. A lookup that
 * returns null ends binding with a NullPointerException naming the missing id.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lorvarix.connect.rapide.R;

public final class FragmentVehicleSearchBinding implements ViewBinding {
  /**
   * Returned by getRoot; the cast in bind makes ConstraintLayout the required root type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final View divider;

  @NonNull
  public final View dragger;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final AppCompatImageView iAction;

  @NonNull
  public final TextInputEditText searchEditText;

  /**
   * Keeps only the result of ViewSearchEmptyStateBinding.bind for the view found under
   * R.id.searchEmptyState, not that view itself.
   */
  @NonNull
  public final ViewSearchEmptyStateBinding searchEmptyState;

  @NonNull
  public final RecyclerView searchRecyclerView;

  @NonNull
  public final TextInputLayout searchTextField;

  private FragmentVehicleSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton cancelButton, @NonNull View divider, @NonNull View dragger,
      @NonNull TextView emptyText, @NonNull AppCompatImageView iAction,
      @NonNull TextInputEditText searchEditText, @NonNull ViewSearchEmptyStateBinding searchEmptyState,
      @NonNull RecyclerView searchRecyclerView, @NonNull TextInputLayout searchTextField) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.divider = divider;
    this.dragger = dragger;
    this.emptyText = emptyText;
    this.iAction = iAction;
    this.searchEditText = searchEditText;
    this.searchEmptyState = searchEmptyState;
    this.searchRecyclerView = searchRecyclerView;
    this.searchTextField = searchTextField;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVehicleSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVehicleSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root, which bind
    // needs; attaching is done afterwards by hand.
    View root = inflater.inflate(R.layout.fragment_vehicle_search, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVehicleSearchBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each null result breaks out of this block to the throw, leaving id set to the id that
    // failed.
    missingId: {
      id = R.id.cancelButton;
      MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.dragger;
      View dragger = ViewBindings.findChildViewById(rootView, id);
      if (dragger == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.i_action;
      AppCompatImageView iAction = ViewBindings.findChildViewById(rootView, id);
      if (iAction == null) {
        break missingId;
      }

      id = R.id.searchEditText;
      TextInputEditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.searchEmptyState;
      View searchEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (searchEmptyState == null) {
        break missingId;
      }
      // The nested bind runs here, before searchRecyclerView and searchTextField are checked, so
      // anything it throws surfaces ahead of those lookups.
      ViewSearchEmptyStateBinding binding_searchEmptyState = ViewSearchEmptyStateBinding.bind(searchEmptyState);

      id = R.id.searchRecyclerView;
      RecyclerView searchRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (searchRecyclerView == null) {
        break missingId;
      }

      id = R.id.searchTextField;
      TextInputLayout searchTextField = ViewBindings.findChildViewById(rootView, id);
      if (searchTextField == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed; the root cast still throws ClassCastException
      // if the layout root is not a ConstraintLayout.
      return new FragmentVehicleSearchBinding((ConstraintLayout) rootView, cancelButton, divider,
          dragger, emptyText, iAction, searchEditText, binding_searchEmptyState, searchRecyclerView,
          searchTextField);
    }
    // For example, with cancelButton absent the first lookup fails, id stays R.id.cancelButton and
    // the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
