/*
 * Binds view_marker_journey_segment, a RelativeLayout root holding one required
 * AppCompatImageView, iSgCircle. inflate hands the root to bind after optional attachment, and
 * bind checks that single ID. It throws a NullPointerException carrying the resource name if the
 * image is absent; otherwise it wraps the root and the image.
 */
package com.lorvarix.connect.rapide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvarix.connect.rapide.R;

public final class ViewMarkerJourneySegmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView iSgCircle;

  private ViewMarkerJourneySegmentBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView iSgCircle) {
    this.rootView = rootView;
    this.iSgCircle = iSgCircle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMarkerJourneySegmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMarkerJourneySegmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_marker_journey_segment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMarkerJourneySegmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With one lookup, a failure here always reports i_sg_circle.
      // ViewMarkerJourneyStartOrEndBinding requires the same ID too, so both layouts have to keep
      // it under that exact name.
      id = R.id.i_sg_circle;
      AppCompatImageView iSgCircle = ViewBindings.findChildViewById(rootView, id);
      if (iSgCircle == null) {
        break missingId;
      }

      // The RelativeLayout cast comes after the lookup, so a root of another class throws
      // ClassCastException only once the image was found.
      return new ViewMarkerJourneySegmentBinding((RelativeLayout) rootView, iSgCircle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
