/*
 * Shows one vehicle's activity for a single day in a bottom sheet hosted by MapActivity, keeping
 * the sheet's lists and the host's map in step. Control starts in onViewCreated, which registers
 * observers and requests the asset and today's vehicle segments; a segment result triggers the
 * journey-event request for the same window, and the journey Done state runs allDone. allDone
 * merges segments with in-progress events, then fills the recycler, the totals and the map. The
 * date picker, the refresh button and live asset updates all feed back into this path through the
 * shared segment and event lists and the display flags, so those lists must be filled before
 * allDone runs.
 */
package com.lorvarix.connect.rapide.home.ui.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.base.BaseFragment
import com.lorvarix.connect.rapide.common.MCFDateFormat
import com.lorvarix.connect.rapide.common.Utils
import com.lorvarix.connect.rapide.common.ext.isTablet
import com.lorvarix.connect.rapide.common.ext.setDrawableLeft
import com.lorvarix.connect.rapide.common.getCurrentDate
import com.lorvarix.connect.rapide.common.getDateFromEpochTime
import com.lorvarix.connect.rapide.common.getDateTime
import com.lorvarix.connect.rapide.common.getLocalTime
import com.lorvarix.connect.rapide.common.getMCFDateString
import com.lorvarix.connect.rapide.common.getMCFTimeString
import com.lorvarix.connect.rapide.common.model.Done
import com.lorvarix.connect.rapide.common.model.Error
import com.lorvarix.connect.rapide.common.model.Loading
import com.lorvarix.connect.rapide.common.model.Success
import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.databinding.FragmentVehicleDetailBinding
import com.lorvarix.connect.rapide.home.ui.MapActivity
import com.lorvarix.connect.rapide.home.ui.interfaces.OnBackPressedListener
import com.lorvarix.connect.rapide.home.ui.interfaces.OnJourneyDetailsChangedListener
import com.lorvarix.connect.rapide.home.ui.interfaces.OnJourneySegmentClickListener
import com.lorvarix.connect.rapide.home.ui.model.BatteryLevelIndicator
import com.lorvarix.connect.rapide.mixpanel.Mixpanel
import com.lorvarix.connect.rapide.settings.UserSettings
import com.lorvarix.connect.rapide.util.AppConst
import com.lorvarix.connect.rapide.util.NetworkState
import com.lorvarix.connect.rapide.vehicle.adapter.JourneySegmentAdapter
import com.lorvarix.connect.rapide.vehicledetails.model.EndCoordinate
import com.lorvarix.connect.rapide.vehicledetails.model.JourneyDetail
import com.lorvarix.connect.rapide.vehicledetails.model.JourneyDetailData
import com.lorvarix.connect.rapide.vehicledetails.model.StartCoordinate
import com.lorvarix.connect.rapide.vehicledetails.model.VehicleDetail
import com.lorvarix.connect.rapide.vehicledetails.model.VehicleDetailData
import com.lorvarix.connect.rapide.vehicledetails.viewmodel.VehicleDetailsViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.stateViewModel
import java.util.Date

class VehicleDetailFragment : BaseFragment(), OnBackPressedListener, OnJourneySegmentClickListener {

    /**
     * Nullable because onDestroyView clears it; the binding getter below throws if read before
     * onCreateView or after onDestroyView.
     */
    private var _bindingVehicleDetail: FragmentVehicleDetailBinding? = null

    private val binding get() = _bindingVehicleDetail!!

    private var rootView: View? = null
    /**
     * Set true at the end of allDone and cleared by reset(); while false, a segment Success clears
     * the map and a journey Done runs allDone, so each load is drawn only once.
     */
    private var hasJourneyBeenDisplayed = false
    /**
     * Set by allDone when the day has journey events but no completed segments; it changes the
     * segment tags, trims the recycler list and switches the description to the in-progress text.
     */
    private var isFirstJourneyInProgress = false
    /**
     * Time of the last accepted tap on the date label, used to ignore taps within 800 ms of it.
     */
    private var lastTimeClicked: Long = 0

    private val TAG = "VehicleDetailFragment"

    private val args: VehicleDetailFragmentArgs by navArgs()
    private val vehicleDetailsViewModel by stateViewModel<VehicleDetailsViewModel>()
    private val settings: UserSettings by inject()
    private lateinit var asset: Asset
    private lateinit var journeySegmentAdapter: JourneySegmentAdapter

    /**
     * Replaced by the selected-date observer with the chosen day as formatted by
     * getDateFromEpochTime; every current-day check compares it with getCurrentDate().
     */
    private var selectedDate = "<>##**"

    /**
     * Journey events for the loaded day; getJourneyDetails clears it and each journey Success
     * appends to it.
     */
    private val fullJourneyDetails = mutableListOf<JourneyDetail>()
    /**
     * Tagged segments for the loaded day; allDone may append synthesized in-progress segments to
     * it.
     */
    private val fullVehicleDetails = mutableListOf<VehicleDetail>()
    /**
     * Snapshot of the full segment list from the last allDone, redrawn when the header panel
     * restores the whole-day view.
     */
    private val lastProcessedVehicleDetails = mutableListOf<VehicleDetail>()

    /**
     * Wait before redrawing the map after the bottom sheet is moved to its mid point.
     */
    private val MAP_UPDATE_DELAY_MS = 400L

    /**
     * Formatted distance written by fillInDetails and read by fillJourneyDescription; when allDone
     * finds no segments it keeps its previous value, initially empty.
     */
    private var totalDistance =""

    /**
     * Decides whether the live asset marker and the asset end of the drawn journey are shown;
     * refresh and the header reset set it true, and a segment selection sets it only for the
     * current day.
     */
    private var shouldShowCurrentAssetPosition = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        _bindingVehicleDetail = FragmentVehicleDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _bindingVehicleDetail = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        // Shows today's date until the selected-date observer writes the chosen day.
        binding.tDateRange.text = getMCFDateString(Date(), MCFDateFormat.LONG)


        binding.iBack.setOnClickListener {
            onBackPressed()
        }

        binding.tDateRange.setOnClickListener {
            // Debounces the picker: with an accepted tap at 1000 ms, a tap at 1500 ms is ignored
            // and one at 1900 ms opens the picker again.
            if (System.currentTimeMillis() - lastTimeClicked > 800) {
                lastTimeClicked = System.currentTimeMillis()
                // Phones get the bottom-sheet picker and tablets get the tablet variant anchored
                // to the tapped view; both use the same fragment tag.
                if (!requireActivity().isTablet()) {
                    val vehicleDatePickerDialog = DatePickerBottomSheetDialog()
                    vehicleDatePickerDialog.show(childFragmentManager,
                        DatePickerBottomSheetDialog.TAG)
                } else {
                    val vehicleTabletDatePickerDialog = TabletDatePickerBottomSheetDialog(it)
                    vehicleTabletDatePickerDialog.show(childFragmentManager,
                        DatePickerBottomSheetDialog.TAG)
                }
            }
        }

        binding.detailLayout.refreshButton.setOnClickListener {
            refresh()
            Mixpanel.trackEvent("vehicle_detail_refresh_button_pressed")
        }

        // The asset arrives later through the observer set up in configureLayoutLiveDataObserver.
        vehicleDetailsViewModel.getAsset(args.assetId)

        // Observers are registered before the first fetch so that its Loading and Success states
        // reach them.
        configureLayoutLiveDataObserver()
        configureLiveDataObservers()
        getVehicleAndJourneyDetails()
        Mixpanel.trackEvent("vehicle_detail_opened")
    }


    override fun onResume() {
        super.onResume()
        (activity as MapActivity).apply {
            this.setDraggingEnabled(true)
            this.setMapBoundUpdate(false)
        }
        setBottomSheetToMidPoint()
        // Paired with setRefresh(false) in onPause, so the view model's refresh flag is on only
        // while the fragment is resumed.
        vehicleDetailsViewModel.setRefresh(true)
    }

    override fun onPause() {
        super.onPause()
        vehicleDetailsViewModel.setRefresh(false)
    }


    private fun setBottomSheetToMidPoint() {
        // Only phones move the sheet; tablets keep their layout.
        if (!requireActivity().isTablet()) {
            (activity as MapActivity).setBottomSheetToMidPoint()
        }
    }

    private fun configureLayoutLiveDataObserver() {
        // Stores the asset, which later code needs as a lateinit field and which throws if read
        // before this first emission; an asset that has not moved shows the empty state at once,
        // before any journey data arrives.
        vehicleDetailsViewModel.getAssetDetails().observe(viewLifecycleOwner) { asset ->
            this.asset = asset
            if (this.asset.moved == AppConst.EVENT_NOT_MOVED) {
                showEmptyState()
            }
            refreshLocationData()
        }
    }

    private fun setupJourneyDetailsLayout(asset: Asset) {
        // Set basic data
        binding.detailLayout.tRegistration.text = asset.name

        // Registered again each time allDone shows the journey view; a tap with the refresh button
        // visible reloads, otherwise it restores the whole-day view after a segment was selected.
        binding.detailLayout.headerPanel.setOnClickListener {
            if (binding.detailLayout.refreshButton.visibility == View.VISIBLE) {
                refresh()
            } else {
                resetJourneyDetailsDisplay()
                Mixpanel.trackEvent("header_panel_selected")
            }
        }
        setUpEventHeader(asset)
    }

    private fun resetJourneyDetailsDisplay() {
        // The marker flag is set back to true, then after the delay the map is cleared and redrawn
        // from the last allDone snapshot, only when journey events exist; the map padding is
        // restored in either case.
        setBottomSheetToMidPoint()
        shouldShowCurrentAssetPosition = true
        lifecycleScope.launch {
            delay(MAP_UPDATE_DELAY_MS)
            if (fullJourneyDetails.isNotEmpty()) {
                clearMap()
                displaySegments(lastProcessedVehicleDetails)
                fillInJourneyDetails(fullJourneyDetails)
                (activity as MapActivity).drawJourneyOnMap(if (selectedDate == getCurrentDate()) {
                    asset
                } else {
                    null
                })
                showAssetOnMap(asset)
            }
            (activity as MapActivity).updateMapPadding(show = true)
        }

    }

    private fun showRefreshButton() {
        binding.detailLayout.refreshButton.visibility = View.VISIBLE
    }

    private fun hideRefreshButton() {
        binding.detailLayout.refreshButton.visibility = View.GONE
    }

    private fun refresh() {
        // Order matters: the lists take the view model's updates, the map is cleared, allDone
        // rebuilds the sheet and map from the merged lists, and only then is the button hidden.
        shouldShowCurrentAssetPosition = true
        updateJourneyInformation()
        clearMap()
        allDone()
        hideRefreshButton()
    }

    /**
     * In case if we have new journeys let's tag them and add into full journey details list
     */
    private fun updateJourneyInformation() {
        // Each list is replaced rather than appended, and only when the view model has a non-empty
        // update; an empty update keeps the current list.
        val updatedVehicleDetails = vehicleDetailsViewModel.getUpdatedVehicleDetails()
        val updatedJourneyDetails = vehicleDetailsViewModel.getUpdatedJourneyDetails()

        if (updatedVehicleDetails.isNotEmpty()) {
            val tagged = vehicleDetailsViewModel.tagVehicleDetails(updatedVehicleDetails)
            fullVehicleDetails.clear()
            fullVehicleDetails.addAll(tagged)
        }
        if (updatedJourneyDetails.isNotEmpty()) {
            fullJourneyDetails.clear()
            fullJourneyDetails.addAll(updatedJourneyDetails)
        }

    }

    private fun setUpEventHeader(asset: Asset) {
        // A blank driver name leaves the previous driver text in place; a missing date hides the
        // time view.
        if (!asset.driverName.isNullOrBlank()) {
            binding.detailLayout.tAssetDriver.text = getString(R.string.driver_name,
                asset.driverName)
        }
        asset.date?.let {
            binding.detailLayout.tTime.text = getMCFTimeString(requireContext(), it)
            binding.detailLayout.tTime.visibility = View.VISIBLE
        } ?: run {
            binding.detailLayout.tTime.visibility = View.GONE
        }
        // Each event type gets its own label and colour on the bar, label and driver text; any
        // unlisted type falls to the undefined style.
        when (asset.eventType) {
            AppConst.EVENT_STOPPED -> stopEventInfo()
            AppConst.EVENT_IDLING -> idlingEventInfo()
            AppConst.EVENT_PING -> timedEventInfo()
            AppConst.EVENT_DRIVING -> drivingEventInfo(asset)
            else -> undefinedEvent()
        }
        coldChainEventInfo(asset)
        setEVInfo(asset)
    }

    private fun idlingEventInfo() {
        binding.detailLayout.eventBar.setColorFilter(ContextCompat.getColor(requireActivity(),
            R.color.event_type_idling))
        binding.detailLayout.tEventType.text = getString(R.string.idling)
        binding.detailLayout.tEventType.setTextColor(ContextCompat.getColor(requireActivity(),
            R.color.event_type_idling))
        binding.detailLayout.tAssetDriver.setTextColor(ContextCompat.getColor(requireActivity(),
            R.color.event_type_idling))
    }

    private fun stopEventInfo() {
        binding.detailLayout.eventBar.setColorFilter(ContextCompat.getColor(requireActivity(),
            R.color.event_type_stopped))
        binding.detailLayout.tEventType.text = getString(R.string.stopped)
        binding.detailLayout.tEventType.setTextColor(ContextCompat.getColor(requireActivity(),
            R.color.event_type_stopped))
        binding.detailLayout.tAssetDriver.setTextColor(ContextCompat.getColor(requireActivity(),
            R.color.event_type_stopped))
    }

    private fun timedEventInfo() {
        binding.detailLayout.eventBar.setColorFilter(ContextCompat.getColor(requireActivity(),
            R.color.event_type_timed))
        binding.detailLayout.tEventType.text = getString(R.string.timed)
        binding.detailLayout.tEventType.setTextColor(ContextCompat.getColor(requireActivity(),
            R.color.event_type_timed))
        binding.detailLayout.tAssetDriver.setTextColor(ContextCompat.getColor(requireActivity(),
            R.color.event_type_timed))
    }

    private fun undefinedEvent() {
        binding.detailLayout.eventBar.setColorFilter(ContextCompat.getColor(requireActivity(),
            R.color.event_type_undefined))
        binding.detailLayout.tEventType.text = getString(R.string.undefined)
        binding.detailLayout.tEventType.setTextColor(ContextCompat.getColor(requireActivity(),
            R.color.event_type_undefined))
        binding.detailLayout.tAssetDriver.setTextColor(ContextCompat.getColor(requireActivity(),
            R.color.event_type_undefined))
    }

    private fun drivingEventInfo(asset: Asset) {
        binding.detailLayout.eventBar.setColorFilter(ContextCompat.getColor(requireActivity(),
            R.color.event_type_driving))
        // A null speed counts as 0, and any speed of 0 or below shows the plain driving label;
        // e.g. 50 km/h with the mile setting shows the driving-count text followed by speed_mph
        // with convertKmToMiles(50).
        val speed = asset.speed ?: 0.0
        val speedString = if (speed > 0) {
            if (settings.speedUnit == AppConst.SPEED_MPH) getString(R.string.speed_mph,
                Utils.convertKmToMiles(asset.speed ?: 0.0))
            else getString(R.string.speed_kmh, Utils.convertKmForDisplay(asset.speed ?: 0.0))
        } else null
        speedString?.let {
            binding.detailLayout.tEventType.text = getString(R.string.driving_count) + " " + speedString
        } ?: run { binding.detailLayout.tEventType.text = getString(R.string.driving) }
        binding.detailLayout.tEventType.setTextColor(ContextCompat.getColor(requireActivity(),
            R.color.event_type_driving))
        binding.detailLayout.tAssetDriver.setTextColor(ContextCompat.getColor(requireActivity(),
            R.color.event_type_driving))
    }

    private fun coldChainEventInfo(asset: Asset) {
        // Only the first input event's channels are used; each becomes "label value unit" joined
        // by ・, the trailing ・ is removed, and if no channel is appended the text view is hidden.
        if (asset.inputEvents!!.isNotEmpty()) {
            if (asset.inputEvents!![0].channels!!.isNotEmpty()) {
                val stringBuilder = StringBuilder()
                asset.inputEvents!![0].channels!!.forEach { channel ->
                    try {
                        val value = channel.stringValue?.toDouble()?.run {
                            Utils.format(this, 1)
                        }
                        stringBuilder.append(channel.label)
                        stringBuilder.append(" ")
                        stringBuilder.append(value)
                        stringBuilder.append(" ")
                        stringBuilder.append(channel.unit ?: "")
                        stringBuilder.append("・")
                    } catch (exception: Exception) {
                    }
                }

                if (stringBuilder.isNotEmpty()) {
                    binding.detailLayout.coldChainText.text =
                        (stringBuilder.toString()).removeSuffix("・")
                    binding.detailLayout.coldChainText.visibility = View.VISIBLE
                } else {
                    binding.detailLayout.coldChainText.visibility = View.GONE
                }
            }
        }
    }


    private fun setEVInfo(asset: Asset) {
        // Runs only for EV or PHEV in any letter case; other or missing energy types leave the
        // view untouched.
        asset.energyType?.let { energyType ->
            if (energyType.equals("EV", true) || energyType.equals("PHEV", true)) {
                val stringBuilder = StringBuilder()

                //battery level
                asset.electricBatteryLevelPercent?.let {
                    // The battery text starts with the level converted by toInt(), e.g. "80%".
                    val batteryLevelPercent = it.toInt()
                    stringBuilder.append("$batteryLevelPercent%")
                    val isCharging = asset.electricCharging ?: false
                    //ev range
                    if (!isCharging) {
                        asset.electricRangeKm?.let { range ->
                            if (settings.distanceUnit == AppConst.DISTANCE_MILE) {
                                val rangeText = getString(R.string.journey_driven_mi,
                                    Utils.convertKmToMiles(range))
                                stringBuilder.append("・$rangeText ${resources.getString(R.string.range)}")

                            } else {
                                val rangeText = getString(R.string.journey_driven_kms, range)
                                stringBuilder.append("・$rangeText ${resources.getString(R.string.range)}")
                            }
                        }
                    } else {
                        var chargingString = " ${resources.getString(R.string.charging)}"
                        asset.electricChargingTimeRemainingMinutes?.let { timeRemaining ->
                            chargingString = " Charging- $timeRemaining"
                        }
                        stringBuilder.append(chargingString)
                    }

                    // The builder already holds the percentage here, so this branch runs whenever
                    // a battery level exists.
                    if (stringBuilder.isNotEmpty()) {
                        binding.detailLayout.electricVehicleInfo.text = stringBuilder.toString()
                        binding.detailLayout.electricVehicleInfo.visibility = View.VISIBLE

                        // The icon is chosen from the level and the charging state, and the
                        // drawable padding of 16 is in pixels.
                        val batteryIndicator = BatteryLevelIndicator.fromBatteryLevel(
                            batteryLevelPercent).getBatteryIndicator(isCharging)

                        binding.detailLayout.electricVehicleInfo.setDrawableLeft(
                            batteryIndicator)

                        //add drawable padding
                        binding.detailLayout.electricVehicleInfo.compoundDrawablePadding = 16
                    }
                }
            }
        }
    }


    private fun configureLiveDataObservers() {
        observeVehicleDetailsData()
        observeJourneyDetailsData()

        vehicleDetailsViewModel.observeNetworkState().observe(viewLifecycleOwner) {
            when (it) {
                // A network error hides the progress bar, and an invalid refresh token logs the
                // user out through the host.
                NetworkState.NETWORK_ERROR -> {
                    showNetworkConnectionError()
                    hideProgressBar()
                }
                NetworkState.REFRESH_TOKEN_INVALID -> {
                    (activity as MapActivity).logout()
                }
            }
        }

        vehicleDetailsViewModel.getSelectedDate().observe(viewLifecycleOwner) {
            // Updates are cancelled and flags cleared before the new fetch, which covers the
            // chosen day from 00:00:00 to 23:59:59 local time; selectedDate and isCurrentDate are
            // then derived from the same view model date.
            reset()
            getVehicleDetails(getLocalTime(vehicleDetailsViewModel.date.time, 0, 0, 0),
                getLocalTime(vehicleDetailsViewModel.date.time, 23, 59, 59))
            binding.tDateRange.text = getMCFDateString(vehicleDetailsViewModel.date, MCFDateFormat.LONG)
            selectedDate = getDateFromEpochTime(vehicleDetailsViewModel.date.time)
            vehicleDetailsViewModel.isCurrentDate = selectedDate == getCurrentDate()
        }

        vehicleDetailsViewModel.getUpdateState().observe(viewLifecycleOwner) { state ->
            if (state == VehicleDetailsViewModel.UpdateState.UPDATE) {
                showRefreshButton()
            }
        }
    }

    private fun reset() {
        // Stops live updates and clears the map, and clears both flags so the next load is drawn
        // again by allDone.
        vehicleDetailsViewModel.cancelUpdates()
        clearMap()
        hasJourneyBeenDisplayed = false
        isFirstJourneyInProgress = false

    }

    private fun observeVehicleDetailsData() {

        vehicleDetailsViewModel.data.observe(viewLifecycleOwner) { results ->
            when (results) {
                is Loading -> {
                    showProgressBar()
                }
                is Success -> {
                    // An empty segment result keeps the list, which getVehicleDetails already
                    // cleared before the request.
                    val vehicleDetailData = results.data as VehicleDetailData
                    if (vehicleDetailData.vehicleDetails.size > 0) {
                        val tagged =
                            vehicleDetailsViewModel.tagVehicleDetails(vehicleDetailData.vehicleDetails)
                        fullVehicleDetails.clear()
                        fullVehicleDetails.addAll(tagged)
                    }
                    // Journey events are requested for the window the segment result reports, so
                    // both lists cover the same span.
                    getJourneyDetails(vehicleDetailData)
                    hideProgressBar()
                    if (!hasJourneyBeenDisplayed) {
                        clearMap()
                    }
                    // Live updates are cancelled for past days, whose data will not change.
                    if (selectedDate != getCurrentDate()) {
                        vehicleDetailsViewModel.cancelUpdates()
                    }
                }
                is Error -> {
                    showError()
                    hideProgressBar()
                }
                is Done -> {
                }
            }
        }
    }

    private fun observeJourneyDetailsData() {
        vehicleDetailsViewModel.getJourneysData().observe(viewLifecycleOwner) { results ->
            when (results) {
                is Loading -> {
                    showProgressBar()
                }
                is Success -> {
                    val journeyData = results.data as JourneyDetailData
                    // Events append to the list getJourneyDetails cleared; the progress bar is
                    // hidden here only when events arrived.
                    if (journeyData.journeyDetails.isNotEmpty()) {
                        fullJourneyDetails.addAll(journeyData.journeyDetails)
                        hideProgressBar()
                    }
                }
                is Error -> {
                    showError()
                    hideProgressBar()
                }
                is Done -> {
                    // Done runs allDone once per load; later Done states after the journey is
                    // shown only hide the progress bar.
                    if (!hasJourneyBeenDisplayed) {
                        allDone()
                    }
                    hideProgressBar()
                }
            }
        }
    }

    private fun getJourneysInProgress(): List<JourneyDetail> {
        // get journey events that happened after the end of the last vehicle segment
        return if (fullJourneyDetails.isNotEmpty() && fullVehicleDetails.isNotEmpty()) {
            // Keeps events strictly after the last segment's end; e.g. with the last segment
            // ending 10:30 and events at 10:29, 10:31 and 10:45, the result is 10:31 and 10:45.
            fullJourneyDetails.filter { journeyDetail ->
                getDateTime(journeyDetail.eventDate).after(getDateTime(fullVehicleDetails.last().endDate))
            }
        }
        // In case no vehicle detail data  have been sent
        else if (fullJourneyDetails.isNotEmpty() && fullVehicleDetails.isEmpty()) {
            // With no segments, every event counts as in progress; with no events, the result is
            // empty.
            fullJourneyDetails
        } else {
            emptyList()
        }
    }

    private fun getEmptyMessage(): String {
        // The current day gets the has-not-moved text, and past days get the did-not-move-on-date
        // text.
        if (selectedDate == getCurrentDate()) {
            return getString(R.string.vehicle_has_not_moved)
        } else {
            return getString(R.string.vehicle_did_not_moved_on_date)

        }
    }

    private fun getVehicleAndJourneyDetails() {
        // Covers today from 00:00:00 to 23:59:59 local time.
        val startOfDay = getLocalTime(0, 0, 0)
        val endOfDay = getLocalTime(23, 59, 59)
        getVehicleDetails(startOfDay, endOfDay)
    }

    private fun getVehicleDetails(startDate: String, endDate: String) {
        // Cleared before the request so that an empty result leaves no segments from the previous
        // day.
        fullVehicleDetails.clear()
        vehicleDetailsViewModel.getVehicleDetails(args.assetId, startDate, endDate)
    }

    private fun getJourneyDetails(vehicleDetailData: VehicleDetailData) {
        // Cleared before the request because each journey Success appends rather than replaces.
        fullJourneyDetails.clear()
        vehicleDetailsViewModel.getJourneyDetails(args.assetId, vehicleDetailData.startDate, vehicleDetailData.endDate)
    }


    private fun hideEmptyState() {
        binding.emptyLayout.emptyJourneyStateLayout.visibility = View.GONE
    }

    /**
     * Needs the asset to be set; it places the marker if needed, fills the registration, address
     * and "date・time" line, and zooms the map out.
     */
    private fun showEmptyState(emptyMsg: String = getString(R.string.vehicle_has_not_moved)) {
        setVehicleCurrentLocationToMap()
        binding.emptyLayout.emptyJourneyStateLayout.visibility = View.VISIBLE
        binding.emptyLayout.tRegistrationEmpty.text = asset.name
        context?.let {
            binding.emptyLayout.tVehicleAddress.text = asset.getAddressWithLocation(it)
        }
        val date = asset.date
        if (date != null) {
            val dateString = getMCFDateString(date, MCFDateFormat.LONG)
            val timeString = getMCFTimeString(requireContext(), date)
            binding.emptyLayout.tVehicleDate.text = "$dateString・$timeString"
            binding.emptyLayout.tVehicleDate.visibility = View.VISIBLE
        } else {
            binding.emptyLayout.tVehicleDate.visibility = View.GONE
        }

        binding.emptyLayout.emptyEventMsg.text = emptyMsg
        zoomOut()
    }

    private fun setVehicleCurrentLocationToMap() {
        activity?.let {
            val mapActivity = it as MapActivity
            // The marker is added and the map zoomed out only when the host does not already show
            // one.
            if (!mapActivity.isMarkerDisplayed()) {
                mapActivity.displaySelectedLocation(asset, true)
                zoomOut()
            }
        }
    }

    private fun zoomOut(){
        activity?.let {
            val mapActivity = it as MapActivity
            mapActivity.zoomOut()
        }
    }

    private fun hideVehicleJourneyState() {
        binding.detailLayout.journeyDetailRootLayout.visibility = View.GONE
    }

    private fun showVehicleJourneyState() {
        binding.detailLayout.journeyDetailRootLayout.visibility = View.VISIBLE
        setupJourneyDetailsLayout(asset)
    }

    private fun fillInDetails(vehicleDetailList: MutableList<VehicleDetail>) {
        // Sum up the time and distance totals from the vehicle data
        var totalTimeStopped = 0L
        var totalTimeIdled = 0L
        var totalTimeDriven = 0L
        var totalDistance = 0.0
        vehicleDetailList.forEach { vehicleDetail ->
            totalTimeStopped += vehicleDetail.totalTimeStoppedSeconds.toLong()
            totalTimeIdled += vehicleDetail.totalTimeIdledSeconds.toLong()
            totalTimeDriven += vehicleDetail.totalTimeDrivenSeconds.toLong()
            totalDistance += vehicleDetail.distanceKm
        }

        binding.detailLayout.tStoppedTime.text = Utils.formatTimeDuration(requireContext(),
            totalTimeStopped)
        binding.detailLayout.tDrivingTime.text = Utils.formatTimeDuration(requireContext(), totalTimeDriven)
        binding.detailLayout.tIdlingTime.text = Utils.formatTimeDuration(requireContext(), totalTimeIdled)

        if (settings.distanceUnit == AppConst.DISTANCE_MILE) {
            val distanceDisplay = Utils.convertKmToMiles(totalDistance)
            // Writes the field, since the local totalDistance shadows it inside this method.
            this.totalDistance =
                getString(R.string.journey_driven_mi, distanceDisplay)
        } else {
            val distanceDisplay = Utils.convertKmForDisplay(totalDistance)
            this.totalDistance =
                getString(R.string.journey_driven_kms, distanceDisplay)
        }
    }

    private fun fillJourneyDescription(vehicleDetails: MutableList<VehicleDetail>, totalDistance: String) {
        // Fill in the total journey details
        if (isFirstJourneyInProgress) {
            binding.detailLayout.tJourney.text = getString(R.string.in_progress)
        } else {
            if (vehicleDetails.size > 1) {
                binding.detailLayout.tJourney.text =
                    getString(R.string.journey_with_stops, vehicleDetails.size, totalDistance)
            } else {
                binding.detailLayout.tJourney.text =
                    getString(R.string.journey_with_stop, vehicleDetails.size, totalDistance)
            }
        }
        binding.detailLayout.tJourney.visibility = View.VISIBLE
    }

    private fun fillInJourneyDetails(journeyDetailList: MutableList<JourneyDetail>) {
        (activity as? OnJourneyDetailsChangedListener)?.addJourneyDetails(journeyDetailList)

    }

    private fun initVehicleRecyclerView(vehicleDetailList: List<VehicleDetail>,
                                        inProgressJourney: List<JourneyDetail>) {

        binding.detailLayout.segmentsRecycler.apply {
            // A new adapter is built on every allDone with the segment list, the in-progress
            // events and this fragment as the segment click listener.
            layoutManager = LinearLayoutManager(activity)
            this.isNestedScrollingEnabled = true
            journeySegmentAdapter =
                JourneySegmentAdapter(vehicleDetailList, inProgressJourney, settings, this@VehicleDetailFragment, asset)
            adapter = journeySegmentAdapter
        }
    }

    override fun onDetach() {
        // The map is cleared before detaching so the host does not keep this vehicle's drawing.
        clearMap()
        super.onDetach()
    }

    private fun clearMap() {
        (activity as? OnJourneyDetailsChangedListener)?.clearMap()
    }

    private fun displaySegments(vehicleDetailList: MutableList<VehicleDetail>) {
        (activity as? OnJourneyDetailsChangedListener)?.addSegments(vehicleDetailList)
    }

    /**
     * Returns true if there are no vehicle segments and no journey details with a "startOfJourney"
     * or "pingPosition" event.
     */
    private fun shouldDisplayEmptyState(): Boolean {
        if (fullVehicleDetails.isEmpty() && fullJourneyDetails.isEmpty()) {
            return true
        }
        else if (fullVehicleDetails.isEmpty() && fullJourneyDetails.isNotEmpty()){
                // With no segments, one start-of-journey or ping-position event is enough to show
                // the journey view; events with neither status still give the empty state.
                val startOfJourney = fullJourneyDetails.find { it.eventStatus == AppConst.START_OF_JOURNEY }
                if (startOfJourney != null){
                    return false
                }
                val pingPosition = fullJourneyDetails.find { it.eventStatus == AppConst.EVENT_STATUS_PING_POSITION }
                if (pingPosition != null){
                    return false
                }
                return true
        }
        // Any segment at all means the journey view is shown.
        return false
    }

    private fun allDone() {
        // Fill in the details in both the Map view and the Recycler view
        Log.v(TAG,"allDone entry")
        // Computed and sorted by event time before any synthesized segment is appended, so it
        // reflects only the completed segments.
        val inProgressJourneys = getJourneysInProgress().toMutableList()
        inProgressJourneys.sortBy { getDateTime(it.eventDate) }

        if (shouldDisplayEmptyState()) {
            showEmptyState(getEmptyMessage())
            hideVehicleJourneyState()
        } else {
            showVehicleJourneyState()
            hideEmptyState()
            // need journey in progress (inProgressSegment) sent as a "Journey segment"
            if (fullVehicleDetails.isEmpty() && fullJourneyDetails.isNotEmpty()) {
                // Here shouldDisplayEmptyState has returned false with no segments, so a start or
                // ping event exists; a segment tagged 1 is built from it to the last event in list
                // order.
                isFirstJourneyInProgress = true
                val startOfJourney =
                    fullJourneyDetails.find { it.eventStatus == AppConst.START_OF_JOURNEY ||it.eventStatus == AppConst.EVENT_STATUS_PING_POSITION  }
                val endOfJourney = try {
                    fullJourneyDetails.last()
                }
                catch (e: NoSuchElementException){
                    Log.e(TAG,"NoSuchElementException - Caught during fullJourneyDetails.last()")
                    throw e
                }
                val inProgressSegment = startOfJourney?.let {
                    VehicleDetail(segmentTag = 1,
                        startCoordinate = StartCoordinate(it.latitude, it.longitude),
                        endCoordinate = EndCoordinate(endOfJourney.latitude, endOfJourney.longitude),
                        startDate = it.eventDate,
                        endDate = endOfJourney.eventDate,
                        startAddress = it.formattedAddress,
                        vehicleRegistration = it.vehicleRegistration)
                }
                if (inProgressSegment != null) {
                    fullVehicleDetails.add(inProgressSegment) // Add to the list of full vehicle details
                }
            }
        }

        // The start label, totals and the journey events for the host are shown only when at least
        // one segment exists.
        if (fullVehicleDetails.isNotEmpty()) {
            binding.detailLayout.tStart.visibility = View.VISIBLE
            fillInDetails(fullVehicleDetails)
            fillInJourneyDetails(fullJourneyDetails)
        }
        if (inProgressJourneys.isNotEmpty()){
            // Events are time-sorted, so the segment runs from the earliest start or ping event to
            // the latest event; if neither status occurs, no segment is added.
            val startOfJourney =
                inProgressJourneys.find { it.eventStatus == AppConst.START_OF_JOURNEY || it.eventStatus ==  AppConst.EVENT_STATUS_PING_POSITION }
            val endOfJourney = try {
                inProgressJourneys.last()
            }
            catch (e: NoSuchElementException){
                Log.e(TAG,"NoSuchElementException - Caught during inProgressJourneys.last")
                throw e
            }

            val inProgressSegment =  startOfJourney?.let {
                // The tag follows the completed segments, e.g. 3 segments give tag 4; in the
                // first-journey case the in-progress list already holds every event, so this adds
                // a second segment tagged with the size, 1.
                VehicleDetail(segmentTag= if (isFirstJourneyInProgress) fullVehicleDetails.size else ( fullVehicleDetails.size + 1),
                    startCoordinate = StartCoordinate(it.latitude, it.longitude),
                    endCoordinate = EndCoordinate(endOfJourney.latitude,  endOfJourney.longitude),
                    startDate = it.eventDate,
                    endDate = endOfJourney.eventDate,
                    startAddress = it.formattedAddress)
            }
            if (inProgressSegment != null) {
                fullVehicleDetails.add(inProgressSegment) // Add to the list of full vehicle details
            }

        }

        // Copy for the recycler, so trimming it leaves the full list for the description and the
        // map.
        val vehicleDetailList = mutableListOf<VehicleDetail>()

        vehicleDetailList.addAll(fullVehicleDetails)

        lastProcessedVehicleDetails.clear()
        // Snapshot used by the header-panel reset to redraw the whole day.
        lastProcessedVehicleDetails.addAll(fullVehicleDetails)

        // If the first journey is in progress, remove the last entry from the list shown in the recycler view
        if (isFirstJourneyInProgress) {
            // In the first-journey case the last entry, the segment appended just above, is
            // dropped from the recycler list, since the in-progress events passed to the adapter
            // already show it.
            if(vehicleDetailList.isNotEmpty()) {
               try {
                   vehicleDetailList.removeAt(vehicleDetailList.lastIndex)
               }
               catch (e: NoSuchElementException) {
                   Log.e(TAG,"NoSuchElementException - vehicleDetailList.removeLast")
                   throw e
               }
            }
            else {
                Log.v(TAG,"vehicleDetailList.isNotEmpty() returned false, could have been crash before")
            }
        }

        // The recycler gets the trimmed list, while the description and the map get the full list.
        initVehicleRecyclerView(vehicleDetailList, inProgressJourneys)
        fillJourneyDescription(fullVehicleDetails, totalDistance)

        displaySegments(fullVehicleDetails)
        displaySegmentsOnMap(fullVehicleDetails)
        hasJourneyBeenDisplayed = true
        Log.v(TAG,"allDone exit")
    }


    private fun displaySegmentsOnMap(segmentedList: MutableList<VehicleDetail>) {
        (activity as? OnJourneyDetailsChangedListener)?.let {
            // Nothing is drawn for an empty list; otherwise the marker rule is applied and the
            // journey is drawn with or without the asset.
            if (segmentedList.isNotEmpty()){
                showAssetOnMap(asset)
                if (shouldShowCurrentAssetPosition) {
                    it.drawJourneyOnMap(asset)
                } else {
                    it.drawJourneyOnMap(null)
                }
            }

        }
    }

    override fun onBackPressed() {
        // Navigates up from this screen, then clears the host's map info.
        Navigation.findNavController(binding.iBack).navigateUp()
        (activity as MapActivity).resetMapInfo()
    }

    private fun showProgressBar() {
        // The divider and the progress bar swap visibility, so only one of them shows at a time.
        binding.listDivider.visibility = View.GONE
        binding.progressBar.visibility = View.VISIBLE
    }

    private fun hideProgressBar() {
        binding.progressBar.visibility = View.GONE
        binding.listDivider.visibility = View.VISIBLE
    }

    override fun addSelectedSegments(segmentList: MutableList<VehicleDetail>, shouldShowCurrentAssetPosition: Boolean) {
        // Called from the segment adapter; the marker stays only when the caller asks for it and
        // the day is today, and it is removed at once before the delayed redraw.
        setBottomSheetToMidPoint()
        this.shouldShowCurrentAssetPosition =
            shouldShowCurrentAssetPosition && selectedDate == getCurrentDate()

        removeAssetOnMap()

        lifecycleScope.launch {
            delay(MAP_UPDATE_DELAY_MS)
            // After the delay the map is cleared and redrawn with only the events and segments of
            // the selection.
            val journeyDetails = getSelectedSegmentedJourneyDetails(segmentList)
            clearMap()
            (activity as? OnJourneyDetailsChangedListener)?.addJourneyDetails(journeyDetails)
            displaySegments(segmentList)
            displaySegmentsOnMap(segmentList)
            (activity as MapActivity).updateMapPadding(show = true)
        }


    }

    private fun getSelectedSegmentedJourneyDetails(segmentedList: MutableList<VehicleDetail>): MutableList<JourneyDetail> {

        // An empty list leaves both bounds at the current moment, so only an event at that instant
        // would match.
        var segmentedStartJourney = Date()
        var segmentedStopJourney = Date()

        // With two or more segments the window runs from the first start to the second start, e.g.
        // 09:00 and 11:00 select events from 09:00 to 11:00 inclusive; one segment uses its own
        // start and end.
        if (segmentedList.isNotEmpty() && segmentedList.size > 1) {
            segmentedStartJourney = getDateTime(segmentedList[0].startDate)
            segmentedStopJourney = getDateTime(segmentedList[1].startDate)
        } else if (segmentedList.isNotEmpty()) {
            segmentedStartJourney = getDateTime(segmentedList[0].startDate)
            segmentedStopJourney = getDateTime(segmentedList[0].endDate)
        }

        val selectedJourneyDetails = mutableListOf<JourneyDetail>()
        fullJourneyDetails.forEach { journeyDetail ->
            val journeyDate = getDateTime(journeyDetail.eventDate)
            if (journeyDate >= segmentedStartJourney && journeyDate <= segmentedStopJourney) {
                selectedJourneyDetails.add(journeyDetail)
            }
        }
        return selectedJourneyDetails
    }

    private fun showAssetOnMap(asset: Asset) {
        // Displays current selected asset on map
        if (shouldShowCurrentAssetPosition) {
            if (selectedDate == getCurrentDate()) {
                (activity as? OnJourneyDetailsChangedListener)?.showAsset(asset)
            }
        }
    }

    private fun removeAssetOnMap() {
        (activity as? OnJourneyDetailsChangedListener)?.removeAsset()
    }

    private fun refreshLocationData() {
        // The view model's date is read: the asset can arrive before the selected-date observer
        // has set selectedDate.
        if (getDateFromEpochTime(vehicleDetailsViewModel.date.time) == getCurrentDate()) {
            // The body waits until the view lifecycle is resumed; live tracking starts in that
            // scope and the asset-update observer is registered after it.
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                vehicleDetailsViewModel.updateLiveVehicleTrackingData(this, asset.assetId)
                observeVehicleLocationUpdatesData()
            }
        }
    }

    private fun observeVehicleLocationUpdatesData() {
        vehicleDetailsViewModel.getAssetUpdate().observe(viewLifecycleOwner) { asset ->
            showAssetOnMap(asset)
            setUpEventHeader(asset)
            hideProgressBar()
            this.asset = asset
        }
    }

}
