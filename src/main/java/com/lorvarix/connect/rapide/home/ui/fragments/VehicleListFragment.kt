/*
 * Shows the vehicles of the selected group in a RecyclerView, with a group header, event-type and
 * vehicle-type filter buttons, a progress bar and a manual refresh button. The network view
 * model's state drives the progress bar. When tracking data loads, the vehicle view model is asked
 * for refreshed assets. Those assets are stored in assetsPaged and then applied at once, or held
 * behind the refresh button if the user has scrolled away from the top of the list. Filter
 * selections live in the activity-shared VehicleViewModel, and this fragment turns button taps
 * into additions or removals there. filterItems then chooses which filtered list the view model
 * should emit to the adapter.
 */
package com.lorvarix.connect.rapide.home.ui.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.base.BaseFragment
import com.lorvarix.connect.rapide.common.ext.findNavControllerSafely
import com.lorvarix.connect.rapide.common.ext.isTablet
import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.databinding.FragmentVehicleListBinding
import com.lorvarix.connect.rapide.home.ui.MapActivity
import com.lorvarix.connect.rapide.home.ui.adapter.VehicleAdapter
import com.lorvarix.connect.rapide.home.ui.interfaces.OnVehicleClickListener
import com.lorvarix.connect.rapide.mixpanel.Mixpanel
import com.lorvarix.connect.rapide.settings.UserSettings
import com.lorvarix.connect.rapide.util.AppConst
import com.lorvarix.connect.rapide.util.Logger
import com.lorvarix.connect.rapide.util.NetworkState
import com.lorvarix.connect.rapide.vehicle.viewmodel.NetworkUpdateViewModel
import com.lorvarix.connect.rapide.vehicle.viewmodel.VehicleFilterViewModel
import com.lorvarix.connect.rapide.vehicle.viewmodel.VehicleViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedStateViewModel
import org.koin.androidx.viewmodel.ext.android.stateViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

@SuppressLint("ClickableViewAccessibility")
class VehicleListFragment : BaseFragment(), OnVehicleClickListener {

    /**
     * Backing field for the view binding. It is set in onCreateView and nulled in onDestroyView,
     * so the binding getter throws if used outside the view's lifetime.
     */
    private var _binding: FragmentVehicleListBinding? = null
    private val binding get() = _binding!!
    /**
     * Timestamp of the last accepted group-selector click, used for the 800 ms debounce.
     */
    private var lastTimeClicked: Long = 0

    /**
     * Shared with the host activity, so filter selections and the group name outlive this
     * fragment's view and are seen by other screens of the same activity.
     */
    private val vehicleViewModel: VehicleViewModel by sharedStateViewModel()
    /**
     * Scoped to this fragment. It aggregates assets into event-type and vehicle-type buckets for
     * the filter buttons.
     */
    private val vehicleFilterViewModel: VehicleFilterViewModel by stateViewModel()
    private val networkUpdateViewModel by viewModel<NetworkUpdateViewModel>()
    val settings by inject<UserSettings>()

    /**
     * The adapter is resolved with this fragment as its parameter. The fragment implements
     * OnVehicleClickListener.
     */
    private val vehicleAdapter by inject<VehicleAdapter> { parametersOf(this) }
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * True while the first visible row is past position 0. It makes incoming refreshes wait behind
     * the refresh button instead of reshuffling the list under the user.
     */
    private var hasUserInteractedWithList = false
    /**
     * Once the network error dialog is acknowledged, this stays true for this fragment instance,
     * so the dialog is not shown again.
     */
    private var isUserNotified = false
    /**
     * Layout ids of the two vehicle-type buttons. They tell vehicle-type selections apart from
     * event selections in the single list of selected filter ids.
     */
    private val vehicleTypeIds = listOf(R.id.electric_vehicle_layout, R.id.cold_chain_layout)
    var queryText: String = ""

    /**
     * Vehicle type key to its assets, as last aggregated by initVehicleType.
     * clearVehicleTypeFromFilteredList reads its keys.
     */
    private var vehicleTypes = mapOf<String, List<Asset>>()

    /**
     * The latest asset list from a refresh or a group change. displayData and the no-filter branch
     * of filterItems read it, so setData must have run before either is reached.
     */
    private lateinit var assetsPaged: List<Asset>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentVehicleListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUserInteractions()
        initVehicleRecyclerView()
        getTrackingData()

        // Observers are registered after the RecyclerView and listeners exist, because their
        // callbacks write to the adapter and the filter views.
        configureLiveDataObservers()
    }

    /**
     * Starts the initial tracking fetch once the fragment is started. Results come back through
     * the network-state observer.
     */
    private fun getTrackingData() = lifecycleScope.launchWhenStarted {
        networkUpdateViewModel.getTrackingData()
    }

    /**
     * Runs only while resumed. The coroutine scope is handed to the view model's live-update call.
     */
    private fun refreshData() = lifecycleScope.launchWhenResumed {
        networkUpdateViewModel.updateLiveTrackingData(this)
    }

    private fun getUserSettings() {
        val settings: UserSettings = getKoinScope().get()
        vehicleAdapter.setUserSettings(settings)
    }

    override fun onResume() {
        super.onResume()
        Log.d("MConnect", "VEHICLE LIST FRAGMENT ON_RESUME!")
        (activity as MapActivity).setDraggingEnabled(true)
        if (!requireActivity().isTablet()) {
            (activity as MapActivity).setBottomSheetToMidPoint()
        }
        // Every resume starts a live refresh, which onStop undoes by resetting the network update
        // state.
        refreshData()
        Mixpanel.trackEvent("vehicle_list_opened")
    }

    override fun onStop() {
        super.onStop()
        // Reset the network update state on leaving this screen
        networkUpdateViewModel.reset()
    }

    private fun setupUserInteractions() {
        binding.groupSelector.setOnClickListener {
            // Debounce: with a click at 1000 ms and another at 1500 ms, the difference is 500,
            // which is not over 800, so only the first opens the group list.
            if (System.currentTimeMillis() - lastTimeClicked > 800L) {
                lastTimeClicked = System.currentTimeMillis()
                showBottomSheetGroups()
            }
        }
        // Only ACTION_UP is consumed. It opens the search screen and applies any pending refresh,
        // while other touch actions fall through so the field keeps default handling.
        binding.searchEditText.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                navToVehicleSearch()
                v.performClick()
                forceManualRefresh()
                return@setOnTouchListener true
            }
            false
        }
        // Applies the assets held back while the user was scrolled down, then hides the button
        // again.
        binding.refreshButton.setOnClickListener {
            applyRetrievedData()
            it.visibility = View.GONE
            Mixpanel.trackEvent("vehicle_list_refresh_button_pressed")
        }
    }

    private fun showBottomSheetGroups() {
        // Tablets open group selection inside the activity, while phones show it as a dialog
        // fragment.
        if ((activity as MapActivity).isTablet()) {
            (activity as MapActivity).openGroupSelectionOnTablet()
        } else {
            val groupListFragment = VehicleSelectionGroupFragment()
            groupListFragment.show(activity?.supportFragmentManager!!, "Group list")
        }
    }

    private fun navToVehicleSearch() {
        val directions = VehicleListFragmentDirections.actionListToVehicleSearchFragments()
        // The navigate call only happens if the nav controller is still on VehicleListFragment,
        // which keeps a second tap from navigating twice.
        findNavControllerSafely(R.id.VehicleListFragment)?.navigate(directions)
    }

    private fun initVehicleRecyclerView() {
        // Uses a custom divider drawable when it resolves, and otherwise keeps the default
        // vertical divider.
        val drawableDivider = ContextCompat.getDrawable(activity?.applicationContext!!, R.drawable.divider_line)
        val itemDecoration = DividerItemDecoration(activity?.applicationContext, DividerItemDecoration.VERTICAL)
        drawableDivider?.let { itemDecoration.setDrawable(it) }
        binding.vehiclesRecycler.addItemDecoration(itemDecoration)

        // Kept in a field because the scroll listener queries it for the first visible row.
        linearLayoutManager = LinearLayoutManager(activity)
        binding.vehiclesRecycler.layoutManager = linearLayoutManager
        binding.vehiclesRecycler.isNestedScrollingEnabled = true
        vehicleAdapter.setUserSettings(settings)
        binding.vehiclesRecycler.adapter = vehicleAdapter
        setRecyclerViewScrollListener()
    }

    /**
     * Recomputes hasUserInteractedWithList on each scroll state change. If the first visible
     * position is 3, the flag is true. If it is 0, whether flush or partly scrolled, the flag is
     * false.
     */
    private fun setRecyclerViewScrollListener() {
        binding.vehiclesRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val topRowVerticalPosition = linearLayoutManager.findFirstVisibleItemPosition()
                val view = linearLayoutManager.findViewByPosition(topRowVerticalPosition)
                hasUserInteractedWithList = if (view == null || view.top != 0) {
                    topRowVerticalPosition != 0
                } else {
                    false
                }
            }
        })
    }

    /**
     * Called after each auto refresh. A scrolled-down user gets the refresh button and the data
     * waits in assetsPaged. Otherwise the data is applied at once.
     */
    private fun shouldUpdateManually() {
        if (hasUserInteractedWithList) {
            binding.refreshButton.visibility = View.VISIBLE
        } else {
            binding.refreshButton.visibility = View.GONE
            applyRetrievedData()
        }
    }

    private fun hideProgressBar() {
        binding.progressBar.visibility = View.GONE
        binding.listDivider.visibility = View.VISIBLE
    }

    /**
     * The progress bar and the list divider are shown alternately, never together.
     */
    private fun showProgressBar() {
        binding.progressBar.visibility = View.VISIBLE
        binding.listDivider.visibility = View.GONE
    }

    private fun setUserAcknowledged() {
        this.isUserNotified = true
    }

    private fun configureLiveDataObservers() {
        // Live data for network updates
        networkUpdateViewModel.observeNetworkState().observe(viewLifecycleOwner, { networkState: NetworkState ->
            when (networkState) {
                NetworkState.LOADED -> {
                    hideProgressBar()
                    // A finished network update only asks for refreshed data. The assets arrive
                    // later through observeRefreshData.
                    vehicleViewModel.getRefreshedData()
                }
                NetworkState.LOADING -> {
                    showProgressBar()
                }
                NetworkState.FAILED -> {
                    Logger.d("MConnect", "${javaClass.simpleName} Network Update: Failed")
                    hideProgressBar()
                }
                NetworkState.NETWORK_ERROR -> {
                    Logger.d("MConnect", "${javaClass.simpleName} Network Update: Connectivity Error")
                    hideProgressBar()
                    // The dialog's acknowledgement callback sets isUserNotified, so later
                    // connectivity errors only hide the progress bar.
                    if (!isUserNotified) {
                        showNetworkConnectionError { setUserAcknowledged() }
                    }
                }
                // An invalid refresh token ends the session through the activity's logout.
                NetworkState.REFRESH_TOKEN_INVALID -> {
                    Logger.d("MConnect", "${javaClass.simpleName}  RESPONSE : API_ERROR_INVALID_REFRESH_TOKEN")
                    (activity as MapActivity).logout()
                }
                else -> Unit
            }
        })

        // Live data for when an auto refresh is invoked
        vehicleViewModel.observeRefreshData().observe(viewLifecycleOwner, { assets ->
            Logger.d("MConnect", "${javaClass.simpleName} Refresh Operation Success")
            // Auto refreshes store the assets, then apply them or defer them depending on the
            // user's scroll position.
            setData(assets)
            shouldUpdateManually()
        })

        // Live data for when a new Group is selected
        vehicleViewModel.observeVehicleGroupData().observe(viewLifecycleOwner, { assets ->
            Logger.d("MConnect", "${javaClass.simpleName} Group Selected")
            // A group selection always applies at once, regardless of scroll position.
            setData(assets)
            applyRetrievedData()
        })

        // Live data for when a new group is selected
        vehicleViewModel.observeVehicleGroupChange()
            .observe(viewLifecycleOwner, {
                // On a group change, vehicle-type selections from the old group are dropped,
                // because the new group may have other types.
                clearVehicleTypeFromFilteredList()
            })

        // Live data for when assets need to be filtered
        vehicleViewModel.observeFilterData().observe(viewLifecycleOwner, { assets ->
            setVehicleListData(assets)
        })

        // Live data for event filter buttons
        vehicleFilterViewModel.observeFilterButtonData().observe(viewLifecycleOwner, { assets ->
            initFilterEvents(assets)
        })

        // Live data for vehicle types(EV & Cold Chain)
        vehicleFilterViewModel.observeVehicleTypeData().observe(viewLifecycleOwner, { assets ->
            initVehicleType(assets)
        })
    }

    /**
     * First removes the EV and cold-chain layout ids from the selected filters. Then, for every
     * type key from the last aggregation, it removes that type and its layout id. Event selections
     * are left in place.
     */
    private fun clearVehicleTypeFromFilteredList() {
        val vehicleTypeFilters = vehicleViewModel.getFilteredStates()
        vehicleTypeIds.forEach { id ->
            if (vehicleTypeFilters.contains(id)) {
                vehicleViewModel.removeSelectedFiltersFromList(id)
            }
        }
        if (vehicleTypes.isNotEmpty()) {
            vehicleTypes.keys.forEach {
                vehicleViewModel.removeFromFilteredVehicleType(it)
                vehicleViewModel.removeSelectedFiltersFromList(getViewIdFromEventType(it))
            }
        }
    }

    private fun setData(assets: List<Asset>) {
        assetsPaged = assets
    }

    /**
     * Updates the header, counts and list, then asks for vehicle-type data for the current group,
     * which arrives through observeVehicleTypeData.
     */
    private fun applyRetrievedData() {
        displayData()
        refreshVehicleTypeData()
    }

    private fun refreshVehicleTypeData() {
        vehicleFilterViewModel.getEVandColdChain(vehicleViewModel.groupName)
    }

    /**
     * All three steps read assetsPaged.
     */
    private fun displayData() {
        displayGroupHeaderInfo(assetsPaged)
        updateFilterEventsCount(assetsPaged)
        filterItems()
    }

    private fun setVehicleListData(items: List<Asset>) {
        vehicleAdapter.submitList(items)
    }

    /**
     * If any selected filter is a vehicle-type button, it requests filtered vehicle-type items for
     * the group and returns without recounting events. Otherwise it recounts the event buttons
     * from the given assets.
     */
    private fun updateFilterEventsCount(assets: List<Asset>) {
        Log.d("MConnect", "${javaClass.simpleName} FUNCTION : updateFilterEventsCount")
        val previousFilters = vehicleViewModel.getFilteredStates()
        // If a vehicle type filter is active update that data,
        // otherwise recount the event filters
        previousFilters.forEach {
            if (vehicleTypeIds.contains(it)) {
                vehicleFilterViewModel.getFilteredVehicleTypeItems(
                    vehicleViewModel.groupName,
                    vehicleViewModel.getFilteredVehicleTypes()
                )
                return
            }
        }
        initFilterEvents(assets)
    }

    /**
     * For example, 12 assets in group "North" fill the title format with 12 and "North " followed
     * by the group string.
     */
    private fun displayGroupHeaderInfo(assets: List<Asset>) {
        // Update group header info
        val groupName = vehicleViewModel.groupName + " " + getString(R.string.group)
        binding.tGroupName.text = getString(R.string.vehicle_group_title, assets.size, groupName)
    }

    private fun initFilterEvents(assets: List<Asset>) {
        Log.d("MConnect", "${javaClass.simpleName} FUNCTION : initFilterEvents")
        // Update Asset's event counts for each filter
        val eventTypes = vehicleFilterViewModel.aggregateEventTypes(assets).mapValues { it.value.orEmpty() }
        val previousFilters = vehicleViewModel.getFilteredStates()

        eventTypes.forEach { eventType ->
            val view: LinearLayout = binding.viewFilterGroup.eventTypeWrapper.findViewById(getViewIdFromEventType(eventType.key))
            Log.d("MConnect", "${eventType.value.size} vehicles ${eventType.key} ")
            val textEventCount = view.getChildAt(1) as TextView
            textEventCount.text = eventType.value.size.toString()
            // Reselects buttons chosen before this recount and adds their assets back to the
            // filtered list, so selections survive a refresh.
            if (previousFilters.isNotEmpty() && previousFilters.contains(view.id)) {
                view.isSelected = true
                vehicleViewModel.addToFilteredList(eventType.value)
            }
            // The listener is replaced on every recount and captures this round's event key.
            view.setOnClickListener {
                updateViewStateWithItems(it, eventType.key)
            }
        }
    }

    /**
     * Both type buttons are hidden and deselected first. Only types present in the aggregation are
     * shown again, so an empty list leaves both hidden.
     */
    private fun initVehicleType(assets: List<Asset>) {
        // Update Vehicle's vehicleType count for each filter
        resetVehicleTypeDisplayToDefault()
        if (assets.isNotEmpty()) {
            vehicleTypes = vehicleFilterViewModel.aggregateVehicleType(assets)

            val previousFilters = vehicleViewModel.getFilteredStates()
            if (vehicleTypes.isNotEmpty()) {
                // The divider is only shown when at least one vehicle-type button is visible.
                binding.viewFilterGroup.filterDivider?.visibility = View.VISIBLE
                vehicleTypes.forEach { vehicleType ->
                    val view: LinearLayout =
                        binding.viewFilterGroup.eventTypeWrapper.findViewById(getViewIdFromEventType(vehicleType.key))
                    view.visibility = View.VISIBLE
                    val textCount = view.getChildAt(1) as TextView
                    textCount.text = vehicleType.value.size.toString()
                    // Restores selection state the same way as the event buttons do.
                    if (previousFilters.isNotEmpty() && previousFilters.contains(view.id)) {
                        view.isSelected = true
                        vehicleViewModel.addToFilteredList(vehicleType.value)
                    }
                    registerClickListener(view, vehicleType)
                }
            }
        }
    }

    private fun registerClickListener(eventView: View, vehicleType: Map.Entry<String, List<Asset>>) {
        eventView.setOnClickListener {
            updateVehicleTypeWithItems(it, vehicleType.key)
        }
    }

    /**
     * Update our filter list when a button is changed
     */
    private fun updateVehicleTypeWithItems(vehicleTypeLayout: View, vehicleType: String) {
        // Toggles the button and mirrors the new state in both the selected-id list and the
        // selected vehicle-type list, so clearVehicleTypeFromFilteredList can undo both.
        vehicleTypeLayout.isSelected = !vehicleTypeLayout.isSelected

        if (vehicleTypeLayout.isSelected) {
            vehicleViewModel.addSelectedFiltersToList(vehicleTypeLayout.id)
            vehicleViewModel.addToFilteredVehicleType(vehicleType)
        } else {
            vehicleViewModel.removeSelectedFiltersFromList(vehicleTypeLayout.id)
            vehicleViewModel.removeFromFilteredVehicleType(vehicleType)
        }
        // Requests the vehicle-type subset for the current group, then lets filterItems pick the
        // view model call for the current mix of filters.
        vehicleFilterViewModel.getFilteredVehicleTypeItems(vehicleViewModel.groupName, vehicleViewModel.getFilteredVehicleTypes())
        filterItems()
        Mixpanel.trackFilterChanged(vehicleType, vehicleTypeLayout.isSelected)
    }

    /**
     * Update the filtered list with the UI list
     */
    private fun filterItems() {
        // Picks the view model query from which filter kinds are active: only types, only events,
        // or both. With none active, the full assetsPaged list is submitted directly.
        if (vehicleViewModel.getFilteredEvents().isEmpty() &&
            vehicleViewModel.getFilteredVehicleTypes().isNotEmpty()
        ) {
            // If there are no event filters and a vehicle type filter is applied
            vehicleViewModel.getFilteredVehicleType()
        } else if (vehicleViewModel.getFilteredEvents().isNotEmpty() &&
            vehicleViewModel.getFilteredVehicleTypes().isEmpty()
        ) {
            // If there is a event filter and no vehicle type filter is applied
            vehicleViewModel.getFilteredEvent()
        } else if (vehicleViewModel.getFilteredEvents().isNotEmpty() &&
            vehicleViewModel.getFilteredVehicleTypes().isNotEmpty()
        ) {
            // If there is a event filter and vehicle type filter is applied
            vehicleViewModel.getFilteredItems()
        } else {
            // There are no filters applied so show all entries in the list
            setVehicleListData(assetsPaged)
            // Also runs getFilteredItems after the direct submit in the no-filter case.
            vehicleViewModel.getFilteredItems()
        }
    }

    /**
     * Puts both vehicle-type buttons back to hidden and unselected before each re-aggregation.
     */
    private fun resetVehicleTypeDisplayToDefault() {
        binding.viewFilterGroup.electricVehicleLayout.visibility = View.GONE
        binding.viewFilterGroup.electricVehicleLayout.isSelected = false
        binding.viewFilterGroup.coldChainLayout.visibility = View.GONE
        binding.viewFilterGroup.coldChainLayout.isSelected = false
        binding.viewFilterGroup.filterDivider?.visibility = View.GONE
    }

    /**
     * Update our filter list when a button is changed
     */
    private fun updateViewStateWithItems(eventLayout: View, event: String) {
        // Event toggles go straight to getFilteredItems rather than through filterItems.
        eventLayout.isSelected = !eventLayout.isSelected
        if (eventLayout.isSelected) {
            vehicleViewModel.addSelectedFiltersToList(eventLayout.id)
            // Add the item that matches the selected filter
            vehicleViewModel.addToFilteredEvents(event)
        } else {
            vehicleViewModel.removeSelectedFiltersFromList(eventLayout.id)
            vehicleViewModel.removeFromFilteredEvents(event)
        }
        vehicleViewModel.getFilteredItems()
        Mixpanel.trackFilterChanged(event, eventLayout.isSelected)
    }

    /**
     * Maps an event or vehicle type name to its filter button's layout id. Unknown names give -1.
     */
    private fun getViewIdFromEventType(eventName: String): Int {
        return when (eventName) {
            AppConst.EVENT_STOPPED -> R.id.event_stopped_layout
            AppConst.EVENT_IDLING -> R.id.event_idling_layout
            AppConst.COLD_CHAIN -> R.id.cold_chain_layout
            AppConst.EVENT_NOT_MOVED -> R.id.event_notMoved_layout
            AppConst.ENERGY_TYPE_EV -> R.id.electric_vehicle_layout
            AppConst.EVENT_MOVED -> R.id.event_moved_layout
            AppConst.EVENT_DRIVING -> R.id.event_driving_layout
            else -> -1
        }
    }

    /**
     * Saves the map viewpoint before leaving, so the map can be restored when returning from the
     * detail screen.
     */
    override fun vehicleClicked(asset: Asset, updateMap: Boolean) {
        // Save the current map view point
        (activity as MapActivity).saveMapViewPoint()
        Mixpanel.trackVehicleDetailsOpen("vehicle_list_selection")
        // Navigation only happens while the view exists. A missing name is passed as an empty
        // string.
        view?.let {
            val directions = VehicleListFragmentDirections.actionListToDetail(
                asset.assetId,
                asset.name ?: "",
                (activity as MapActivity).getLatLng(asset)
            )
            findNavControllerSafely(R.id.VehicleListFragment)?.navigate(directions)
        }
        // The asset is also forwarded to the activity when it implements the same listener.
        if (activity is OnVehicleClickListener) {
            (activity as OnVehicleClickListener).vehicleClicked(asset)
        }
        // Leaving the list applies any deferred refresh.
        forceManualRefresh()
    }

    /**
     * Applies deferred data only when the refresh button is showing. In every case it clears the
     * scroll flag, so the next auto refresh applies at once.
     */
    private fun forceManualRefresh() {
        if (binding.refreshButton.isVisible) {
            applyRetrievedData()
            binding.refreshButton.visibility = View.GONE
        }
        hasUserInteractedWithList = false
    }
}
