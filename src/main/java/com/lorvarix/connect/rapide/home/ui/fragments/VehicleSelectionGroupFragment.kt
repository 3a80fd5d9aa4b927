/*
 * Shows a bottom sheet where the user picks a vehicle group from a list supplied by the shared
 * VehicleViewModel. Tapping a row only records a pending choice in this fragment. Only the Done
 * button writes that choice back to the view model, saves it and rebuilds the group data. Cancel,
 * or Done without a tapped row, closes the sheet and leaves the view model unchanged. The view
 * binding exists only between onCreateView and onDestroyView.
 */
package com.lorvarix.connect.rapide.home.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.common.ext.isTablet
import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.databinding.FragmentVehicleGroupBinding
import com.lorvarix.connect.rapide.home.ui.MapActivity
import com.lorvarix.connect.rapide.home.ui.adapter.VehicleGroupAdapter
import com.lorvarix.connect.rapide.home.ui.interfaces.OnVehicleGroupClickListener
import com.lorvarix.connect.rapide.mixpanel.Mixpanel
import com.lorvarix.connect.rapide.vehicle.viewmodel.VehicleViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedStateViewModel
import org.koin.core.parameter.parametersOf

class VehicleSelectionGroupFragment : BottomSheetDialogFragment(), OnVehicleGroupClickListener {
    private var _binding: FragmentVehicleGroupBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so only view-lifecycle code may
     * use it.
     */
    private val binding get() = _binding!!
    /**
     * Becomes true on the first row tap and is never reset, so Done persists the last tapped group
     * even if it matches the current one.
     */
    private var groupChanged = false
    /**
     * Koin builds the adapter with this fragment passed as its parameter.
     */
    private val vehicleGroupAdapter: VehicleGroupAdapter by inject { parametersOf(this) }
    /**
     * Shared with the host activity's scope, so a group chosen here is seen by the activity after
     * the sheet closes.
     */
    private val vehicleViewModel: VehicleViewModel by sharedStateViewModel()
    private var selectedGroup = ""
    private var selectedAssets: List<Asset> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentVehicleGroupBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        setupUserInteractions()
        observeGroupList()
        // Logged on every view creation, including when the view is recreated.
        Mixpanel.trackEvent("fleet_group_window_opened")
    }

    private fun setupUserInteractions() {
        binding.cancelButton.setOnClickListener {
            dismiss()
        }

        binding.doneButton.setOnClickListener {
            if (groupChanged) {
                vehicleViewModel.groupName = selectedGroup
                vehicleViewModel.saveGroupSelection(selectedGroup)
                vehicleViewModel.setGroupDataItems()
                Mixpanel.trackEvent("group_selected")
            }
            dismiss()
        }
    }

    private fun setupRecyclerView() {
        binding.groupRecycler.apply { layoutManager = LinearLayoutManager(activity) }
    }

    private fun observeGroupList() {
        // The observer is bound to the view lifecycle, so it stops before the binding is cleared.
        // A null result throws through the double-bang.
        vehicleViewModel.observeGroupData().observe(viewLifecycleOwner) { result ->
            vehicleGroupAdapter.submitResults(
                vehicleViewModel.aggregateGroupTypes(result!!),
                vehicleViewModel.groupName
            )
            // The adapter is reassigned on every emission after its data is replaced.
            binding.groupRecycler.adapter = vehicleGroupAdapter
        }
    }

    override fun onVehicleGroupClicked(groupName: String, assets: List<Asset>) {
        groupChanged = true
        selectedGroup = groupName
        selectedAssets = assets
    }

    // On tablets the sheet is hosted by the activity, so closing goes through back navigation
    override fun dismiss() {
        // The cast throws if the sheet is hosted by any activity other than MapActivity.
        val mapActivity = (activity as MapActivity)
        if (mapActivity.isTablet()) {
            mapActivity.onBackPressed()
        } else {
            super.dismiss()
        }
    }
}
