/*
 * Binds the date picker sheet's layout to typed view references, with a LinearLayout rather than a
 * ConstraintLayout as its root. inflate creates the views and passes the root to bind. bind checks
 * the six required children by id and throws on the first that is absent, so the private
 * constructor, reached only from bind, is always given non-null views.
 */
package com.lorvarix.connect.rapide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.lorvarix.connect.rapide.R;

/**
 * Holds the views of the date_picker_bottom_sheet layout, shared by the phone sheet and the
 * tablet dialog: the calendar, the month title, the two quick-pick buttons, the confirm button
 * and the close button.
 */
public final class DatePickerBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CalendarView calendarView;

  @NonNull
  public final AppCompatImageButton closeButton;

  @NonNull
  public final TextView currentMonth;

  @NonNull
  public final MaterialButton datePreviousDays;

  @NonNull
  public final MaterialButton dateSelectorButton;

  @NonNull
  public final MaterialButton dateYesterday;

  /**
   * All six views and the root are stored as given; the binding keeps no other state and does no
   * lookups after construction.
   */
  private DatePickerBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull CalendarView calendarView, @NonNull AppCompatImageButton closeButton,
      @NonNull TextView currentMonth, @NonNull MaterialButton datePreviousDays,
      @NonNull MaterialButton dateSelectorButton, @NonNull MaterialButton dateYesterday) {
    this.rootView = rootView;
    this.calendarView = calendarView;
    this.closeButton = closeButton;
    this.currentMonth = currentMonth;
    this.datePreviousDays = datePreviousDays;
    this.dateSelectorButton = dateSelectorButton;
    this.dateYesterday = dateYesterday;
  }

  /**
   * Returns the stored root typed as LinearLayout, narrowing the View that ViewBinding declares.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent and no attachment, so the root gets no layout parameters from a
   * parent.
   */
  @NonNull
  public static DatePickerBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent still reaches the inflater, so the root's layout attributes become layout
   * parameters of the parent's kind; the root is added to parent only after inflation, and bind
   * runs on it last.
   */
  @NonNull
  public static DatePickerBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the binding's root is the inflated layout. A true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.date_picker_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DatePickerBottomSheetBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The break leaves id at the view that failed. Lookups go calendar_view, closeButton,
    // current_month, date_previous_days, date_selector_button, date_yesterday, so if closeButton
    // and date_yesterday are both absent, the exception names closeButton.
    missingId: {
      id = R.id.calendar_view;
      CalendarView calendarView = ViewBindings.findChildViewById(rootView, id);
      if (calendarView == null) {
        break missingId;
      }

      id = R.id.closeButton;
      AppCompatImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.current_month;
      TextView currentMonth = ViewBindings.findChildViewById(rootView, id);
      if (currentMonth == null) {
        break missingId;
      }

      id = R.id.date_previous_days;
      MaterialButton datePreviousDays = ViewBindings.findChildViewById(rootView, id);
      if (datePreviousDays == null) {
        break missingId;
      }

      id = R.id.date_selector_button;
      MaterialButton dateSelectorButton = ViewBindings.findChildViewById(rootView, id);
      if (dateSelectorButton == null) {
        break missingId;
      }

      id = R.id.date_yesterday;
      MaterialButton dateYesterday = ViewBindings.findChildViewById(rootView, id);
      if (dateYesterday == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new DatePickerBottomSheetBinding((LinearLayout) rootView, calendarView, closeButton,
          currentMonth, datePreviousDays, dateSelectorButton, dateYesterday);
    }
    // getResourceName gives the package-qualified name of that id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
