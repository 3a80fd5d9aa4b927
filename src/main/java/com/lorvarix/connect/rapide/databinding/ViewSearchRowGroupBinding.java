/*
 * Binds view_search_row_group, a LinearLayout root, to a divider, a check image, name and count
 * TextViews, and wrapper, which is the root itself. bind resolves divider2, i_check, t_count and
 * t_name in that order. It throws a NullPointerException with the first missing resource name, and
 * both inflate overloads end in bind.
 */
package com.lorvarix.connect.rapide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvarix.connect.rapide.R;

public final class ViewSearchRowGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so any widget class under divider2 passes bind.
   */
  @NonNull
  public final View divider2;

  @NonNull
  public final AppCompatImageView iCheck;

  @NonNull
  public final TextView tCount;

  @NonNull
  public final TextView tName;

  /**
   * Refers to the same LinearLayout as getRoot; bind sets it without any lookup.
   */
  @NonNull
  public final LinearLayout wrapper;

  private ViewSearchRowGroupBinding(@NonNull LinearLayout rootView, @NonNull View divider2,
      @NonNull AppCompatImageView iCheck, @NonNull TextView tCount, @NonNull TextView tName,
      @NonNull LinearLayout wrapper) {
    this.rootView = rootView;
    this.divider2 = divider2;
    this.iCheck = iCheck;
    this.tCount = tCount;
    this.tName = tName;
    this.wrapper = wrapper;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSearchRowGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSearchRowGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_search_row_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSearchRowGroupBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // divider2 is checked first, so a layout missing both divider2 and t_name fails naming
      // divider2.
      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.i_check;
      AppCompatImageView iCheck = ViewBindings.findChildViewById(rootView, id);
      if (iCheck == null) {
        break missingId;
      }

      id = R.id.t_count;
      TextView tCount = ViewBindings.findChildViewById(rootView, id);
      if (tCount == null) {
        break missingId;
      }

      id = R.id.t_name;
      TextView tName = ViewBindings.findChildViewById(rootView, id);
      if (tName == null) {
        break missingId;
      }

      // Unlike searchEmptyStateWrapper, this cast happens after all four lookups, so a root that
      // is not a LinearLayout fails with ClassCastException only when every child was found.
      LinearLayout wrapper = (LinearLayout) rootView;

      return new ViewSearchRowGroupBinding((LinearLayout) rootView, divider2, iCheck, tCount, tName,
          wrapper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
