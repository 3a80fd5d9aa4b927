/*
 * Binds the view_map_marker layout, whose root must be a RelativeLayout, to typed fields for its
 * title and snippet TextViews and a wrapper LinearLayout. Both inflate overloads inflate without
 * attaching, add the root to parent only when asked, and then call bind. bind resolves the three
 * children by ID and either returns a fully populated binding or throws a NullPointerException
 * naming the first missing ID.
 */
package com.lorvarix.connect.rapide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvarix.connect.rapide.R;

public final class ViewMapMarkerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView snippet;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout wrapper;

  private ViewMapMarkerBinding(@NonNull RelativeLayout rootView, @NonNull TextView snippet,
      @NonNull TextView title, @NonNull LinearLayout wrapper) {
    this.rootView = rootView;
    this.snippet = snippet;
    this.title = title;
    this.wrapper = wrapper;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMapMarkerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMapMarkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_map_marker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMapMarkerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The order is snippet, title, wrapper, so a layout lacking both title and wrapper is
      // reported as missing title.
      id = R.id.snippet;
      TextView snippet = ViewBindings.findChildViewById(rootView, id);
      if (snippet == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.wrapper;
      LinearLayout wrapper = ViewBindings.findChildViewById(rootView, id);
      if (wrapper == null) {
        break missingId;
      }

      // wrapper is found through findChildViewById, so here it must be a descendant of the root;
      // in ViewSearchRowGroupBinding the field of the same name is the root itself.
      return new ViewMapMarkerBinding((RelativeLayout) rootView, snippet, title, wrapper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
