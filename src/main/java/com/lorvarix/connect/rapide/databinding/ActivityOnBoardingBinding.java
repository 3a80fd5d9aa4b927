/*
 * Binds the onboarding activity's layout to typed view references. inflate creates the views from
 * the layout and hands the root to bind, which looks up each required child by id and either
 * builds the binding or throws, naming the first child it could not find. The private constructor
 * runs only from bind, after every lookup has succeeded, so each public field is non-null for the
 * binding's whole life.
 */
package com.lorvarix.connect.rapide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.lorvarix.connect.rapide.R;

/**
 * Holds the views of the activity_on_boarding layout: the page pager, the container the page
 * circles are added to, and the back, skip and get-started buttons.
 */
public final class ActivityOnBoardingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton bOnBoardGetStarted;

  @NonNull
  public final MaterialButton backButton;

  @NonNull
  public final LinearLayout onBoardingMarkerContainer;

  @NonNull
  public final ViewPager2 onBoardingViewPager;

  @NonNull
  public final MaterialButton skipButton;

  private ActivityOnBoardingBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton bOnBoardGetStarted, @NonNull MaterialButton backButton,
      @NonNull LinearLayout onBoardingMarkerContainer, @NonNull ViewPager2 onBoardingViewPager,
      @NonNull MaterialButton skipButton) {
    this.rootView = rootView;
    this.bOnBoardGetStarted = bOnBoardGetStarted;
    this.backButton = backButton;
    this.onBoardingMarkerContainer = onBoardingMarkerContainer;
    this.onBoardingViewPager = onBoardingViewPager;
    this.skipButton = skipButton;
  }

  /**
   * Narrows the View that ViewBinding declares to ConstraintLayout, the type bind casts the root
   * to.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, nothing is attached and the root's layout attributes are not turned into
   * layout parameters.
   */
  @NonNull
  public static ActivityOnBoardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent to the inflater, even without attaching, lets it build layout parameters of the
   * parent's kind from the root's layout attributes; addView then attaches the root with those.
   */
  @NonNull
  public static ActivityOnBoardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the binding's root is the inflated layout. A true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_on_boarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnBoardingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The lookups run in field order, and a break skips past the block with id still set, so only
    // the first missing view is reported: with back_button and skip_button both absent, the
    // message names back_button.
    missingId: {
      id = R.id.b_on_board_get_started;
      MaterialButton bOnBoardGetStarted = ViewBindings.findChildViewById(rootView, id);
      if (bOnBoardGetStarted == null) {
        break missingId;
      }

      id = R.id.back_button;
      MaterialButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.on_boarding_marker_container;
      LinearLayout onBoardingMarkerContainer = ViewBindings.findChildViewById(rootView, id);
      if (onBoardingMarkerContainer == null) {
        break missingId;
      }

      id = R.id.on_boarding_view_pager;
      ViewPager2 onBoardingViewPager = ViewBindings.findChildViewById(rootView, id);
      if (onBoardingViewPager == null) {
        break missingId;
      }

      id = R.id.skip_button;
      MaterialButton skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ActivityOnBoardingBinding((ConstraintLayout) rootView, bOnBoardGetStarted,
          backButton, onBoardingMarkerContainer, onBoardingViewPager, skipButton);
    }
    // getResourceName turns the int id into its package-qualified resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
