/*
 * Binds the settings_modal_bottom_sheet layout to typed references for its 35 required child
 * views. The two inflate methods expand the layout and pass its root to bind. bind looks up each
 * child by id in a fixed order, and only when every lookup succeeds does it call the private
 * constructor, which stores the views in public final fields next to the ConstraintLayout root.
 * The first lookup that finds nothing ends bind with a NullPointerException carrying that view's
 * resource name, so no instance exists with a null field.
 */
package com.lorvarix.connect.rapide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.lorvarix.connect.rapide.R;

/**
 * Instances come only from bind, since the constructor is private. Every field is assigned once
 * there and never changes, so a holder stays tied to the one view tree it was bound from.
 */
@SuppressWarnings("unused")
public final class SettingsModalBottomSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The id behind this field is camelCase (accountEmail) while account_title is snake_case. Both
   * map to camelCase field names, so renaming an id in the layout means changing the matching R.id
   * reference in bind.
   */
  @NonNull
  public final TextView accountEmail;

  @NonNull
  public final TextView accountName;

  @NonNull
  public final TextView accountTitle;

  @NonNull
  public final TextView bottomSheetTitle;

  @NonNull
  public final AppCompatImageButton closeButton;

  /**
   * Typed as plain View, so any element carrying the divider id satisfies the lookup; the same
   * holds for the map-autozoom and traffic div fields.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final MaterialButton feedback;

  @NonNull
  public final MaterialButton invalidateAccess;

  @NonNull
  public final MaterialButton invalidateRefresh;

  @NonNull
  public final MaterialButton logout;

  @NonNull
  public final View mapAutozoomBottomDiv;

  @NonNull
  public final TextView mapAutozoomText;

  /**
   * The element under map_autozoom_toggle must be a SwitchCompat or a subclass, or the assignment
   * in bind throws ClassCastException; trafficToggle has the same requirement.
   */
  @NonNull
  public final SwitchCompat mapAutozoomToggle;

  /**
   * mapNormal, mapSatellite and mapTerrain each come as a LinearLayout with a separate image
   * button and text field. bind checks all nine, so dropping any one of them from the layout makes
   * binding fail.
   */
  @NonNull
  public final LinearLayout mapNormal;

  @NonNull
  public final AppCompatImageButton mapNormalButton;

  @NonNull
  public final TextView mapNormalText;

  @NonNull
  public final LinearLayout mapSatellite;

  @NonNull
  public final AppCompatImageButton mapSatelliteButton;

  @NonNull
  public final TextView mapSatelliteText;

  @NonNull
  public final LinearLayout mapTerrain;

  @NonNull
  public final AppCompatImageButton mapTerrainButton;

  @NonNull
  public final TextView mapTerrainText;

  @NonNull
  public final TextView mapTypeTitle;

  /**
   * Bound from marker_cluster_slider, while minCluster and maxCluster are separate image views
   * resolved by their own ids.
   */
  @NonNull
  public final Slider markerClusterSlider;

  @NonNull
  public final TextView markerGroupingText;

  @NonNull
  public final AppCompatImageView maxCluster;

  @NonNull
  public final AppCompatImageView minCluster;

  @NonNull
  public final MaterialButton releaseNotes;

  /**
   * Space elements are looked up like any other view, so removing spacer or spacer2 from the
   * layout breaks bind even though a Space draws nothing.
   */
  @NonNull
  public final Space spacer;

  @NonNull
  public final Space spacer2;

  @NonNull
  public final View trafficBottomDiv;

  @NonNull
  public final TextView trafficText;

  @NonNull
  public final SwitchCompat trafficToggle;

  @NonNull
  public final View trafficTopDiv;

  @NonNull
  public final AppCompatImageView userAvatar;

  /**
   * Takes 36 arguments in the same order as the field declarations. bind passes them positionally,
   * and several share a type (five MaterialButton and many TextView parameters), so a reordering
   * in either place still compiles but attaches fields to the wrong views.
   */
  private SettingsModalBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView accountEmail, @NonNull TextView accountName,
      @NonNull TextView accountTitle, @NonNull TextView bottomSheetTitle,
      @NonNull AppCompatImageButton closeButton, @NonNull View divider,
      @NonNull MaterialButton feedback, @NonNull MaterialButton invalidateAccess,
      @NonNull MaterialButton invalidateRefresh, @NonNull MaterialButton logout,
      @NonNull View mapAutozoomBottomDiv, @NonNull TextView mapAutozoomText,
      @NonNull SwitchCompat mapAutozoomToggle, @NonNull LinearLayout mapNormal,
      @NonNull AppCompatImageButton mapNormalButton, @NonNull TextView mapNormalText,
      @NonNull LinearLayout mapSatellite, @NonNull AppCompatImageButton mapSatelliteButton,
      @NonNull TextView mapSatelliteText, @NonNull LinearLayout mapTerrain,
      @NonNull AppCompatImageButton mapTerrainButton, @NonNull TextView mapTerrainText,
      @NonNull TextView mapTypeTitle, @NonNull Slider markerClusterSlider,
      @NonNull TextView markerGroupingText, @NonNull AppCompatImageView maxCluster,
      @NonNull AppCompatImageView minCluster, @NonNull MaterialButton releaseNotes,
      @NonNull Space spacer, @NonNull Space spacer2, @NonNull View trafficBottomDiv,
      @NonNull TextView trafficText, @NonNull SwitchCompat trafficToggle,
      @NonNull View trafficTopDiv, @NonNull AppCompatImageView userAvatar) {
    this.rootView = rootView;
    this.accountEmail = accountEmail;
    this.accountName = accountName;
    this.accountTitle = accountTitle;
    this.bottomSheetTitle = bottomSheetTitle;
    this.closeButton = closeButton;
    this.divider = divider;
    this.feedback = feedback;
    this.invalidateAccess = invalidateAccess;
    this.invalidateRefresh = invalidateRefresh;
    this.logout = logout;
    this.mapAutozoomBottomDiv = mapAutozoomBottomDiv;
    this.mapAutozoomText = mapAutozoomText;
    this.mapAutozoomToggle = mapAutozoomToggle;
    this.mapNormal = mapNormal;
    this.mapNormalButton = mapNormalButton;
    this.mapNormalText = mapNormalText;
    this.mapSatellite = mapSatellite;
    this.mapSatelliteButton = mapSatelliteButton;
    this.mapSatelliteText = mapSatelliteText;
    this.mapTerrain = mapTerrain;
    this.mapTerrainButton = mapTerrainButton;
    this.mapTerrainText = mapTerrainText;
    this.mapTypeTitle = mapTypeTitle;
    this.markerClusterSlider = markerClusterSlider;
    this.markerGroupingText = markerGroupingText;
    this.maxCluster = maxCluster;
    this.minCluster = minCluster;
    this.releaseNotes = releaseNotes;
    this.spacer = spacer;
    this.spacer2 = spacer2;
    this.trafficBottomDiv = trafficBottomDiv;
    this.trafficText = trafficText;
    this.trafficToggle = trafficToggle;
    this.trafficTopDiv = trafficTopDiv;
    this.userAvatar = userAvatar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout the holder was bound from, not a copy of the tree.
    return rootView;
  }

  @NonNull
  public static SettingsModalBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Takes no parent and does not attach, so the returned root has no layout params from a
    // container until something adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsModalBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because LayoutInflater would otherwise return the parent, and bind
    // needs the layout's own root; passing parent still supplies layout params.
    View root = inflater.inflate(R.layout.settings_modal_bottom_sheet, parent, false);
    // With attachToParent true the parent must be non-null, since the root is added to it before
    // binding.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsModalBottomSheetBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step writes id before searching, so when a break leaves the block, id still names the
    // lookup that failed. For example, with closeButton and logout both absent, the message names
    // closeButton, which is checked earlier.
    missingId: {
      id = R.id.accountEmail;
      // findChildViewById searches beneath rootView and returns null when no view has the id. Its
      // generic result is cast to TextView on assignment, which throws if the element is of
      // another class.
      TextView accountEmail = ViewBindings.findChildViewById(rootView, id);
      if (accountEmail == null) {
        break missingId;
      }

      id = R.id.accountName;
      TextView accountName = ViewBindings.findChildViewById(rootView, id);
      if (accountName == null) {
        break missingId;
      }

      id = R.id.account_title;
      TextView accountTitle = ViewBindings.findChildViewById(rootView, id);
      if (accountTitle == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_title;
      TextView bottomSheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetTitle == null) {
        break missingId;
      }

      id = R.id.closeButton;
      AppCompatImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.feedback;
      MaterialButton feedback = ViewBindings.findChildViewById(rootView, id);
      if (feedback == null) {
        break missingId;
      }

      id = R.id.invalidate_access;
      MaterialButton invalidateAccess = ViewBindings.findChildViewById(rootView, id);
      if (invalidateAccess == null) {
        break missingId;
      }

      id = R.id.invalidate_refresh;
      MaterialButton invalidateRefresh = ViewBindings.findChildViewById(rootView, id);
      if (invalidateRefresh == null) {
        break missingId;
      }

      id = R.id.logout;
      MaterialButton logout = ViewBindings.findChildViewById(rootView, id);
      if (logout == null) {
        break missingId;
      }

      id = R.id.map_autozoom_bottom_div;
      View mapAutozoomBottomDiv = ViewBindings.findChildViewById(rootView, id);
      if (mapAutozoomBottomDiv == null) {
        break missingId;
      }

      id = R.id.map_autozoom_text;
      TextView mapAutozoomText = ViewBindings.findChildViewById(rootView, id);
      if (mapAutozoomText == null) {
        break missingId;
      }

      id = R.id.map_autozoom_toggle;
      SwitchCompat mapAutozoomToggle = ViewBindings.findChildViewById(rootView, id);
      if (mapAutozoomToggle == null) {
        break missingId;
      }

      id = R.id.mapNormal;
      LinearLayout mapNormal = ViewBindings.findChildViewById(rootView, id);
      if (mapNormal == null) {
        break missingId;
      }

      id = R.id.mapNormalButton;
      AppCompatImageButton mapNormalButton = ViewBindings.findChildViewById(rootView, id);
      if (mapNormalButton == null) {
        break missingId;
      }

      id = R.id.mapNormalText;
      TextView mapNormalText = ViewBindings.findChildViewById(rootView, id);
      if (mapNormalText == null) {
        break missingId;
      }

      id = R.id.mapSatellite;
      LinearLayout mapSatellite = ViewBindings.findChildViewById(rootView, id);
      if (mapSatellite == null) {
        break missingId;
      }

      id = R.id.mapSatelliteButton;
      AppCompatImageButton mapSatelliteButton = ViewBindings.findChildViewById(rootView, id);
      if (mapSatelliteButton == null) {
        break missingId;
      }

      id = R.id.mapSatelliteText;
      TextView mapSatelliteText = ViewBindings.findChildViewById(rootView, id);
      if (mapSatelliteText == null) {
        break missingId;
      }

      id = R.id.mapTerrain;
      LinearLayout mapTerrain = ViewBindings.findChildViewById(rootView, id);
      if (mapTerrain == null) {
        break missingId;
      }

      id = R.id.mapTerrainButton;
      AppCompatImageButton mapTerrainButton = ViewBindings.findChildViewById(rootView, id);
      if (mapTerrainButton == null) {
        break missingId;
      }

      id = R.id.mapTerrainText;
      TextView mapTerrainText = ViewBindings.findChildViewById(rootView, id);
      if (mapTerrainText == null) {
        break missingId;
      }

      id = R.id.map_type_title;
      TextView mapTypeTitle = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeTitle == null) {
        break missingId;
      }

      id = R.id.marker_cluster_slider;
      Slider markerClusterSlider = ViewBindings.findChildViewById(rootView, id);
      if (markerClusterSlider == null) {
        break missingId;
      }

      id = R.id.marker_grouping_text;
      TextView markerGroupingText = ViewBindings.findChildViewById(rootView, id);
      if (markerGroupingText == null) {
        break missingId;
      }

      id = R.id.max_cluster;
      AppCompatImageView maxCluster = ViewBindings.findChildViewById(rootView, id);
      if (maxCluster == null) {
        break missingId;
      }

      id = R.id.min_cluster;
      AppCompatImageView minCluster = ViewBindings.findChildViewById(rootView, id);
      if (minCluster == null) {
        break missingId;
      }

      id = R.id.release_notes;
      MaterialButton releaseNotes = ViewBindings.findChildViewById(rootView, id);
      if (releaseNotes == null) {
        break missingId;
      }

      id = R.id.spacer;
      Space spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      id = R.id.spacer2;
      Space spacer2 = ViewBindings.findChildViewById(rootView, id);
      if (spacer2 == null) {
        break missingId;
      }

      id = R.id.traffic_bottom_div;
      View trafficBottomDiv = ViewBindings.findChildViewById(rootView, id);
      if (trafficBottomDiv == null) {
        break missingId;
      }

      id = R.id.traffic_text;
      TextView trafficText = ViewBindings.findChildViewById(rootView, id);
      if (trafficText == null) {
        break missingId;
      }

      id = R.id.traffic_toggle;
      SwitchCompat trafficToggle = ViewBindings.findChildViewById(rootView, id);
      if (trafficToggle == null) {
        break missingId;
      }

      id = R.id.traffic_top_div;
      View trafficTopDiv = ViewBindings.findChildViewById(rootView, id);
      if (trafficTopDiv == null) {
        break missingId;
      }

      id = R.id.userAvatar;
      AppCompatImageView userAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      // Reached only when all 35 lookups have found a view. The root is cast to ConstraintLayout,
      // so binding a tree whose root is another class throws ClassCastException here.
      return new SettingsModalBottomSheetBinding((ConstraintLayout) rootView, accountEmail,
          accountName, accountTitle, bottomSheetTitle, closeButton, divider, feedback,
          invalidateAccess, invalidateRefresh, logout, mapAutozoomBottomDiv, mapAutozoomText,
          mapAutozoomToggle, mapNormal, mapNormalButton, mapNormalText, mapSatellite,
          mapSatelliteButton, mapSatelliteText, mapTerrain, mapTerrainButton, mapTerrainText,
          mapTypeTitle, markerClusterSlider, markerGroupingText, maxCluster, minCluster,
          releaseNotes, spacer, spacer2, trafficBottomDiv, trafficText, trafficToggle, trafficTopDiv,
          userAvatar);
    }
    // getResourceName gives the full name, of the form package:id/traffic_toggle for a missing
    // toggle, which is clearer in a crash log than the numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
