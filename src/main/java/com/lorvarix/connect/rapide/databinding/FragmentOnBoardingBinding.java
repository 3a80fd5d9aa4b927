/*
 * Binds one onboarding page's layout to typed references to its image and two texts. inflate
 * builds the views and hands the root to bind, which resolves each child by id and throws, naming
 * the first one absent. Only after all three are found does it call the private constructor, so
 * the fields are never null.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvarix.connect.rapide.R;

/**
 * Holds the views of one onboarding page, fragment_on_boarding: its image, title and message.
 */
public final class FragmentOnBoardingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView onBoardingImage;

  @NonNull
  public final TextView onBoardingTextMsg;

  @NonNull
  public final TextView onBoardingTextTitle;

  private FragmentOnBoardingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView onBoardingImage, @NonNull TextView onBoardingTextMsg,
      @NonNull TextView onBoardingTextTitle) {
    this.rootView = rootView;
    this.onBoardingImage = onBoardingImage;
    this.onBoardingTextMsg = onBoardingTextMsg;
    this.onBoardingTextTitle = onBoardingTextTitle;
  }

  /**
   * Narrows the ViewBinding root to ConstraintLayout, the type bind casts to.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent: nothing is attached, and the root gets no layout parameters from a parent.
   */
  @NonNull
  public static FragmentOnBoardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to the inflater even when not attaching, so layout parameters of its kind
   * are built for the root; the root is then added to parent, and bind runs on it.
   */
  @NonNull
  public static FragmentOnBoardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the binding's root is the inflated layout. A true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_on_boarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnBoardingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups run image, message, title; the first that returns null breaks out with id still
    // naming it, so when both texts are missing only on_boarding_text_msg is reported.
    missingId: {
      id = R.id.on_boarding_image;
      AppCompatImageView onBoardingImage = ViewBindings.findChildViewById(rootView, id);
      if (onBoardingImage == null) {
        break missingId;
      }

      id = R.id.on_boarding_text_msg;
      TextView onBoardingTextMsg = ViewBindings.findChildViewById(rootView, id);
      if (onBoardingTextMsg == null) {
        break missingId;
      }

      id = R.id.on_boarding_text_title;
      TextView onBoardingTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (onBoardingTextTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new FragmentOnBoardingBinding((ConstraintLayout) rootView, onBoardingImage,
          onBoardingTextMsg, onBoardingTextTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
