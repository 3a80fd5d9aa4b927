/*
 * Binds view_search_empty_state to an ImageView, a title and a subtitle TextView, and the
 * ConstraintLayout root. searchEmptyStateWrapper is not looked up; it is the root itself, so the
 * root is reachable through both getRoot and that field. bind checks the three child IDs in order
 * and throws a NullPointerException naming the first missing one. inflate calls bind after
 * optionally attaching.
 */
package com.lorvarix.connect.rapide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvarix.connect.rapide.R;

public final class ViewSearchEmptyStateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  /**
   * Same object as rootView, so it can never trigger the missing-view error, and any change made
   * through it shows on getRoot.
   */
  @NonNull
  public final ConstraintLayout searchEmptyStateWrapper;

  @NonNull
  public final TextView textViewSubtitle;

  @NonNull
  public final TextView textViewTitle;

  private ViewSearchEmptyStateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView, @NonNull ConstraintLayout searchEmptyStateWrapper,
      @NonNull TextView textViewSubtitle, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.searchEmptyStateWrapper = searchEmptyStateWrapper;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSearchEmptyStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSearchEmptyStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_search_empty_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSearchEmptyStateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // Taken from rootView directly because findChildViewById skips the view it searches from.
      // The cast sits between lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException before textViewSubtitle and textViewTitle are checked.
      ConstraintLayout searchEmptyStateWrapper = (ConstraintLayout) rootView;

      id = R.id.textViewSubtitle;
      TextView textViewSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSubtitle == null) {
        break missingId;
      }

      // Title is checked after subtitle, so a layout missing both reports textViewSubtitle.
      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      return new ViewSearchEmptyStateBinding((ConstraintLayout) rootView, imageView,
          searchEmptyStateWrapper, textViewSubtitle, textViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
