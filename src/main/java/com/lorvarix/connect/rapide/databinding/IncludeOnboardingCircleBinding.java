/*
 * Wraps the onboarding circle layout, whose only looked-up child is an AppCompatImageView found
 * under R.id.on_boarding_circle. inflate inflates R.layout.include_onboarding_circle and calls
 * bind. bind casts the root to ConstraintLayout, and throws a NullPointerException carrying the
 * id's resource name when the image is absent.
 */
package com.lorvarix.connect.rapide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvarix.connect.rapide.R;

public final class IncludeOnboardingCircleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView onBoardingCircle;

  private IncludeOnboardingCircleBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView onBoardingCircle) {
    this.rootView = rootView;
    this.onBoardingCircle = onBoardingCircle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeOnboardingCircleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeOnboardingCircleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind receives the layout's root; a parent, when given,
    // only supplies layout params.
    View root = inflater.inflate(R.layout.include_onboarding_circle, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeOnboardingCircleBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A missing image breaks to the throw with id still set to R.id.on_boarding_circle, so the
    // message names that resource.
    missingId: {
      id = R.id.on_boarding_circle;
      AppCompatImageView onBoardingCircle = ViewBindings.findChildViewById(rootView, id);
      if (onBoardingCircle == null) {
        break missingId;
      }

      return new IncludeOnboardingCircleBinding((ConstraintLayout) rootView, onBoardingCircle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
