/*
 * Binds view_marker_journey_start_or_end: a RelativeLayout root with the iSgCircle image and the
 * tSgSegmentNo TextView. It repeats the segment marker's i_sg_circle lookup and adds only the
 * TextView. bind resolves both in order and throws a NullPointerException naming the first absent
 * one, and both inflate overloads finish by calling bind.
 */
package com.lorvarix.connect.rapide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvarix.connect.rapide.R;

public final class ViewMarkerJourneyStartOrEndBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView iSgCircle;

  @NonNull
  public final TextView tSgSegmentNo;

  private ViewMarkerJourneyStartOrEndBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView iSgCircle, @NonNull TextView tSgSegmentNo) {
    this.rootView = rootView;
    this.iSgCircle = iSgCircle;
    this.tSgSegmentNo = tSgSegmentNo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMarkerJourneyStartOrEndBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMarkerJourneyStartOrEndBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_marker_journey_start_or_end, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMarkerJourneyStartOrEndBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.i_sg_circle;
      AppCompatImageView iSgCircle = ViewBindings.findChildViewById(rootView, id);
      if (iSgCircle == null) {
        break missingId;
      }

      // Reached only after i_sg_circle was found, so when both views are missing the error names
      // i_sg_circle, not t_sg_segment_no.
      id = R.id.t_sg_segment_no;
      TextView tSgSegmentNo = ViewBindings.findChildViewById(rootView, id);
      if (tSgSegmentNo == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only here, so a root of another class throws
      // ClassCastException, not the missing-view message, and only after both children were found.
      return new ViewMarkerJourneyStartOrEndBinding((RelativeLayout) rootView, iSgCircle,
          tSgSegmentNo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
