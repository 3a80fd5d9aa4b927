/*
 * Binds view_search_section_header: a ConstraintLayout root with a headerName TextView and a
 * showAll TextView. bind finds both by ID in that order and throws a NullPointerException naming
 * the first missing one. The two inflate overloads inflate without attaching, add the root to
 * parent only when asked, and then call bind.
 */
package com.lorvarix.connect.rapide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvarix.connect.rapide.R;

public final class ViewSearchSectionHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView headerName;

  /**
   * The binding sets no listener or text on this view; whatever it shows or does is configured by
   * callers through this field.
   */
  @NonNull
  public final TextView showAll;

  private ViewSearchSectionHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView headerName, @NonNull TextView showAll) {
    this.rootView = rootView;
    this.headerName = headerName;
    this.showAll = showAll;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSearchSectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSearchSectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_search_section_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSearchSectionHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If neither TextView exists, headerName is reported because it is checked first.
      id = R.id.headerName;
      TextView headerName = ViewBindings.findChildViewById(rootView, id);
      if (headerName == null) {
        break missingId;
      }

      id = R.id.showAll;
      // The generic result is cast to TextView at this assignment, so a different widget class
      // under showAll throws ClassCastException here instead of the missing-view error.
      TextView showAll = ViewBindings.findChildViewById(rootView, id);
      if (showAll == null) {
        break missingId;
      }

      // rootView is cast only here, after both lookups, so a root that is not a ConstraintLayout
      // throws ClassCastException rather than the missing-view error.
      return new ViewSearchSectionHeaderBinding((ConstraintLayout) rootView, headerName, showAll);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
