/*
 * Builds a bottom-sheet settings panel for the map screen. It shows the signed-in user's name and
 * email and offers logout, feedback by email, a release-notes screen, a map type picker, traffic
 * and auto-zoom switches and a marker-cluster zoom slider. Views come from a binding that exists
 * only between onCreateView and onDestroyView. onViewCreated calls setUpViews, which seeds each
 * control from the shared MapViewModel and then attaches listeners that write user changes back to
 * it. The three map type buttons behave like a toggle group: the tapped one flips, the others are
 * cleared, and padding plus bold text mark the selection.
 */
package com.lorvarix.connect.rapide.home.ui.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.google.android.gms.maps.GoogleMap
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.base.RemoteConfigManager
import com.lorvarix.connect.rapide.common.Utils
import com.lorvarix.connect.rapide.common.ext.isTablet
import com.lorvarix.connect.rapide.common.room.entity.Person
import com.lorvarix.connect.rapide.databinding.SettingsModalBottomSheetBinding
import com.lorvarix.connect.rapide.home.ui.viewmodel.MapViewModel
import com.lorvarix.connect.rapide.mixpanel.Mixpanel
import com.lorvarix.connect.rapide.onboarding.OnBoardingActivity

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

open class MapModalBottomSheetDialog : BottomSheetDialogFragment() {

    /**
     * Holds the inflated layout only while the view exists. The binding getter throws if it is
     * read before onCreateView or after onDestroyView. It is protected so subclasses can reach the
     * views.
     */
    protected var _binding: SettingsModalBottomSheetBinding? = null
    protected val binding: SettingsModalBottomSheetBinding
        get() = _binding!!

    /**
     * Obtained through Koin's sharedViewModel, so it is scoped to the host activity and this sheet
     * sees the same map state as the rest of the screen.
     */
    private val mapViewModel: MapViewModel by sharedViewModel<MapViewModel>()
    /**
     * Last non-null user emitted by observeUser. It stays null until the first emission and is
     * passed to createEmail for the customer and person ids.
     */
    private var user: Person? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        // Inflates only when no binding is held. Because onDestroyView clears it, every new view
        // gets a fresh layout.
        if (_binding == null ) {
            _binding = SettingsModalBottomSheetBinding.inflate(inflater, container, false)

        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Dismiss-with-animation is turned on only when the activity is not a tablet.
        if (!activity?.isTablet()!!) {
            val bottomSheet = requireDialog() as BottomSheetDialog
            bottomSheet.dismissWithAnimation = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // After the superclass call, the sheet is forced to the expanded state so it opens at full
        // height.
        super.onViewCreated(view, savedInstanceState)
        (dialog as? BottomSheetDialog)?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED

        setUpViews()

        //Track settings opened
        Mixpanel.trackEvent("settings_opened")

        view.findViewById<MaterialButton>(R.id.release_notes).visibility = View.GONE
    }

    /**
     * The observer is tied to viewLifecycleOwner, so it stops with the view and never touches a
     * cleared binding. Null emissions are ignored, so the last shown name and email stay in place.
     */
    private fun setUpViews() {

        //Userdetails
        mapViewModel.observeUser().observe(viewLifecycleOwner) { value ->

            if (value != null) {
                user = value
                binding.accountName.text = value.name
                binding.accountEmail.text = value.emailAddress
            }
        }

        binding.closeButton.setOnClickListener {
            dismiss()
            Mixpanel.trackEvent("settings_closed")
        }

        // Asks the view model to log out first, then closes the sheet.
        binding.logout.setOnClickListener {
            mapViewModel.logout()
            dismiss()
        }

        binding.feedback.setOnClickListener {
            showFeedbackDialog()
        }

        binding.releaseNotes.setOnClickListener {
            showReleaseNotes()
        }

        // Marks the stored map type as selected before any click handler can change the selection.
        getSelectedMapType()
        setupMapModeNormalInteraction()
        setupMapModeSatelliteInteraction()
        setupMapModeTerrainInteraction()
        setTrafficToggle()
        setAutoZoomToggle()
        setMarkerSliders()
    }

    private fun invalidateAccessToken(view: View) {
        mapViewModel.invalidateAccessToken()
        Toast.makeText(context, "invalidate access token", Toast.LENGTH_SHORT).show()
    }

    private fun invalidateRefreshToken(view: View) {
        Toast.makeText(context, "invalidate refresh token", Toast.LENGTH_SHORT).show()
        mapViewModel.invalidateRefreshToken()
    }

    /**
     * Opens OnBoardingActivity with the "show_release_notes" extra set to true.
     */
    private fun showReleaseNotes() {
        val intent = Intent(context, OnBoardingActivity::class.java)
        intent.putExtra("show_release_notes", true)
        startActivity(intent)
    }

    private fun setTrafficToggle() {

        // The switch is seeded before its listener is attached, so the initial isChecked
        // assignment does not write the preference back.
        val trafficMode = mapViewModel.getTrafficMode()
        binding.trafficToggle.isChecked = trafficMode

        binding.trafficToggle.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked) {
                mapViewModel.toggleTrafficMode(true)
            } else {
                mapViewModel.toggleTrafficMode(false)
            }
        }
    }

    private fun setAutoZoomToggle() {

        // Seeded before the listener is attached for the same reason as the traffic switch.
        val autoZoomMode = mapViewModel.getAutoZoomMode()
        binding.mapAutozoomToggle.isChecked = autoZoomMode

        binding.mapAutozoomToggle.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked) {
                mapViewModel.toggleAutoZoom(true)
            } else {
                mapViewModel.toggleAutoZoom(false)
            }
        }
    }

    private fun setMarkerSliders() {
        // The slider works in positions while the preference stores zoom levels. For example, a
        // stored zoom of 14 is shown at position 12. The value is set before the change listener
        // exists, so seeding does not trigger setClusterZoom.
        binding.markerClusterSlider.value = mapZoomToSliderValue(mapViewModel.getClusterZoomPref())
        // Labels show the real zoom level rather than the position, so position 10 reads "11" and
        // position 12 reads "14". Any other position gets an empty label.
        binding.markerClusterSlider.setLabelFormatter { value: Float ->
            when (value) {
                4f -> "4"
                6f -> "6"
                8f -> "8"
                10f -> "11"
                12f -> "14"
                else -> ""
            }
        }

        // Each change stores the converted zoom. For example, position 12 calls
        // setClusterZoom(14f), and a position missing from the table stores 0f.
        binding.markerClusterSlider.addOnChangeListener { slider, value, fromUser ->
            // Responds to when slider's value is changed
            mapViewModel.setClusterZoom(getZoomValueFromSlider(slider.value))
        }
    }

    fun setSelected(view: View, selected: Boolean) {
        view.isSelected = selected
    }

    /**
     * Passing a null typeface keeps the default family and changes only the style between bold and
     * normal.
     */
    fun setTextStyle(view: TextView, isBold: Boolean) {
        if (isBold)
            view.setTypeface(null, Typeface.BOLD)
        else
            view.setTypeface(null, Typeface.NORMAL)
    }


    /**
     * A tap on the container and a tap on the button both pass the button itself, so either one
     * toggles the same selection state.
     */
    private fun setupMapModeNormalInteraction() {
        binding.mapNormal.setOnClickListener { displaySelectionCriteria(binding.mapNormalButton) }
        binding.mapNormalButton.setOnClickListener { view ->
            displaySelectionCriteria(view)
        }
    }

    /**
     * Flips the tapped button. If it becomes selected, it is styled with padding 8 and bold text
     * and its map type is applied. If it becomes unselected, it is restyled with padding 1 and
     * normal text. For example, tapping an already selected satellite button leaves nothing
     * selected, so setDefaultMapMode applies MAP_TYPE_NORMAL and the "default" mode is tracked.
     */
    private fun displaySelectionCriteria(selectedView: View) {
        selectedView.isSelected = !selectedView.isSelected

        // Runs after the flip and skips the tapped view by id, so the tapped view's new state
        // survives while every other button is cleared.
        deselectAll(selectedView)

        when (selectedView.id) {
            binding.mapNormalButton.id -> {
                if (selectedView.isSelected) {
                    setMapModeNormal(8, true)
                    mapViewModel.toggleMapMode(GoogleMap.MAP_TYPE_NORMAL)
                    Mixpanel.trackEvent("map_mode_selected", "map_mode", "default")
                } else {
                    setMapModeNormal(1, false)
                    setDefaultMapMode()
                    Mixpanel.trackEvent("map_mode_selected", "map_mode", "default")
                }
            }

            binding.mapSatelliteButton.id -> {
                if (selectedView.isSelected) {
                    setMapModeSatellite(8, true)
                    mapViewModel.toggleMapMode(GoogleMap.MAP_TYPE_SATELLITE)
                    Mixpanel.trackEvent("map_mode_selected", "map_mode", "satellite")
                } else {
                    setMapModeSatellite(1, false)
                    setDefaultMapMode()
                    Mixpanel.trackEvent("map_mode_selected", "map_mode", "default")
                }
            }

            binding.mapTerrainButton.id -> {
                if (selectedView.isSelected) {
                    setMapModeTerrain(8, true)
                    mapViewModel.toggleMapMode(GoogleMap.MAP_TYPE_TERRAIN)
                    Mixpanel.trackEvent("map_mode_selected", "map_mode", "terrain")
                } else {
                    setMapModeTerrain(1, false)
                    setDefaultMapMode()
                    Mixpanel.trackEvent("map_mode_selected", "map_mode", "default")

                }
            }

        }
    }

    private fun setupMapModeSatelliteInteraction() {
        binding.mapSatellite.setOnClickListener { displaySelectionCriteria(binding.mapSatelliteButton) }
        binding.mapSatelliteButton.setOnClickListener { view ->
            displaySelectionCriteria(view)
        }
    }

    private fun setupMapModeTerrainInteraction() {
        binding.mapTerrain.setOnClickListener { displaySelectionCriteria(binding.mapTerrainButton) }
        binding.mapTerrainButton.setOnClickListener { view ->
            displaySelectionCriteria(view)
        }
    }

    /**
     * Applies MAP_TYPE_NORMAL only when no button is selected. The normal button then stays
     * visually unselected even though the normal type is in use.
     */
    private fun setDefaultMapMode() {
        if (!binding.mapNormalButton.isSelected && !binding.mapSatelliteButton.isSelected && !binding.mapTerrainButton.isSelected) {
            mapViewModel.toggleMapMode(GoogleMap.MAP_TYPE_NORMAL)
        }
    }

    /**
     * A stored type other than normal, satellite or terrain leaves all three buttons unselected.
     */
    private fun getSelectedMapType() {
        when (mapViewModel.getMapType()) {

            GoogleMap.MAP_TYPE_NORMAL -> {
                binding.mapNormalButton.isSelected = true
                setMapModeNormal(8, true)
            }

            GoogleMap.MAP_TYPE_SATELLITE -> {
                binding.mapSatelliteButton.isSelected = true
                setMapModeSatellite(8, true)
            }

            GoogleMap.MAP_TYPE_TERRAIN -> {
                binding.mapTerrainButton.isSelected = true
                setMapModeTerrain(8, true)
            }
        }
    }

    /**
     * setPadding takes pixels. This code uses 8 to mark a selected button and 1 for an unselected
     * one.
     */
    private fun setMapModeNormal(padding: Int, isBold: Boolean) {
        binding.mapNormalButton.setPadding(padding, padding, padding, padding)
        setTextStyle(binding.mapNormalText, isBold)
    }

    private fun setMapModeSatellite(padding: Int, isBold: Boolean) {
        binding.mapSatelliteButton.setPadding(padding, padding, padding, padding)
        setTextStyle(binding.mapSatelliteText, isBold)
    }

    private fun setMapModeTerrain(padding: Int, isBold: Boolean) {
        binding.mapTerrainButton.setPadding(padding, padding, padding, padding)
        setTextStyle(binding.mapTerrainText, isBold)
    }

    private fun deselectAll(selectedView: View) {

        with(binding) {

            if (mapNormalButton.id != selectedView.id) {
                mapNormalButton.isSelected = false
                setMapModeNormal(1, false)
            }

            if (mapSatelliteButton.id != selectedView.id) {
                mapSatelliteButton.isSelected = false
                setMapModeSatellite(1, false)
            }

            if(mapTerrainButton.id != selectedView.id) {
                mapTerrainButton.isSelected = false
                setMapModeTerrain(1, false)
            }
        }
    }

    private fun showFeedbackDialog() {
        //Track feedback button pressed
        Mixpanel.trackEvent("feedback_button_selected")

        // If the fragment has no context, nothing is shown, but the tracking event above has
        // already been sent.
        context?.let { context ->
            val view = requireActivity().layoutInflater.inflate(R.layout.dialog_feedback, null)

            val builder = AlertDialog.Builder(context)
            builder.setView(view)

            // The address comes from remote config. If it fails validation, the method returns
            // before any dialog is built or shown.
            val emailId = RemoteConfigManager.getString("settings_feedback_email_address")
            if (!Utils.isValidEmail(emailId)) {
                return
            }
            view.findViewById<TextView>(R.id.title).setText(R.string.feedback)
            val msg: String = getString(R.string.feedback_msg) + " " + emailId
            view.findViewById<TextView>(R.id.message).apply {
                text = msg
                Utils.linkify(this)
            }

            val alertDialog = builder.create()
            // The dialog is not cancelable, so only its cancel and feedback buttons close it.
            // Their listeners are attached through the inflated view after show().
            alertDialog.setCancelable(false)
            alertDialog.show()
            view.findViewById<Button>(R.id.cancel).setOnClickListener { alertDialog.dismiss() }
            view.findViewById<Button>(R.id.feedback).setOnClickListener {
                alertDialog.dismiss()
                createEmail(context, emailId, user)
            }
        }
    }

    /**
     * When no user has been observed yet, the customer and person ids are sent as empty strings.
     * The CC and BCC addresses are read from remote config on every call.
     */
    private fun createEmail(context: Context, emailId: String, user: Person?) {
        val customerId = user?.customerId ?: ""
        val personId = user?.personId ?: ""
        val emailIdCc: String = RemoteConfigManager.getString("settings_feedback_email_address_cc")
        val emailIdBcc: String = RemoteConfigManager.getString("settings_feedback_email_address_bcc")
        Utils.composeEmail(context, emailId, customerId, personId, emailIdCc, emailIdBcc)
    }

    /**
     * Converts a slider position to a zoom level. Positions 4, 6 and 8 keep their value, position
     * 10 becomes 11 and position 12 becomes 14. Anything else becomes 0f.
     */
    private fun getZoomValueFromSlider(value: Float): Float {
        return when (value) {
            4f -> 4f
            6f -> 6f
            8f -> 8f
            10f -> 11f
            12f -> 14f
            else -> 0f
        }

    }

    /**
     * Inverse of getZoomValueFromSlider for the five listed levels. Any other stored zoom passes
     * through unchanged, so 9f stays 9f.
     */
    private fun mapZoomToSliderValue(value: Float): Float {
        return when (value) {
            4f -> 4f
            6f -> 6f
            8f -> 8f
            11f -> 10f
            14f -> 12f
            else -> value
        }
    }

    /**
     * Applies the custom bottom-sheet style to the dialog this fragment creates.
     */
    override fun getTheme(): Int = R.style.CustomBottomSheetDialog

    companion object {
        const val TAG = "MapModalBottomSheet"
    }

}
