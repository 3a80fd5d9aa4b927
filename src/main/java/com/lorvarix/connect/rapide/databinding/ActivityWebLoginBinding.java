/*
 * Wraps the activity_web_login layout's root and four child views so callers reach them as fields
 * rather than by id lookups. Both inflate overloads end in bind, which finds each child by id in a
 * fixed order and builds the binding only when all four exist. As a result, a layout missing a
 * view fails when it is bound, not later when a field is first used.
 */
package com.lorvarix.connect.rapide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.lorvarix.connect.rapide.R;

/**
 * Holds the views of the activity_web_login layout: the login button, its progress indicator, the
 * environment spinner and the retry text shown when the configuration could not be loaded.
 */
public final class ActivityWebLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton bLogin;

  @NonNull
  public final ProgressBar loginProgress;

  @NonNull
  public final TextView retryText;

  @NonNull
  public final AppCompatSpinner spinnerEnvironment;

  private ActivityWebLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton bLogin, @NonNull ProgressBar loginProgress,
      @NonNull TextView retryText, @NonNull AppCompatSpinner spinnerEnvironment) {
    this.rootView = rootView;
    this.bLogin = bLogin;
    this.loginProgress = loginProgress;
    this.retryText = retryText;
    this.spinnerEnvironment = spinnerEnvironment;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root gets no parent LayoutParams and is never
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the root afterwards, so bind always receives the
    // layout's own root; inflating with attach true would return the parent instead.
    View root = inflater.inflate(R.layout.activity_web_login, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent; a null one throws NullPointerException
      // here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebLoginBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any break skips the constructor and falls through to the error path, with id still holding
    // the lookup that failed.
    missingId: {
      id = R.id.b_login;
      MaterialButton bLogin = ViewBindings.findChildViewById(rootView, id);
      if (bLogin == null) {
        break missingId;
      }

      id = R.id.login_progress;
      ProgressBar loginProgress = ViewBindings.findChildViewById(rootView, id);
      if (loginProgress == null) {
        break missingId;
      }

      id = R.id.retry_text;
      TextView retryText = ViewBindings.findChildViewById(rootView, id);
      if (retryText == null) {
        break missingId;
      }

      id = R.id.spinner_environment;
      AppCompatSpinner spinnerEnvironment = ViewBindings.findChildViewById(rootView, id);
      if (spinnerEnvironment == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ActivityWebLoginBinding((ConstraintLayout) rootView, bLogin, loginProgress,
          retryText, spinnerEnvironment);
    }
    // For example, if retry_text is absent, id is R.id.retry_text, and the message shows its full
    // "package:id/retry_text" resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
