/*
 * Provides the search screen over the stored fleet. Each edit of the search field sends the query
 * to both the adapter and VehicleSearchViewModel.filterResults. The view model's filtered-results
 * LiveData then hands the matching map back to the adapter and switches between the list and the
 * empty state. A vehicle tap comes back through OnVehicleClickListener, saves the map's view point
 * on MapActivity and navigates to detail. onResultSearchClicked only logs which result group led
 * there. The binding is valid only between onCreateView and onDestroyView.
 */
package com.lorvarix.connect.rapide.home.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.base.BaseFragment
import com.lorvarix.connect.rapide.common.ext.hideKeyboard
import com.lorvarix.connect.rapide.common.ext.showKeyboard
import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.databinding.FragmentVehicleSearchBinding
import com.lorvarix.connect.rapide.home.ui.MapActivity
import com.lorvarix.connect.rapide.home.ui.adapter.VehicleSearchAdapter
import com.lorvarix.connect.rapide.home.ui.interfaces.OnSearchResultListener
import com.lorvarix.connect.rapide.home.ui.interfaces.OnVehicleClickListener
import com.lorvarix.connect.rapide.mixpanel.Mixpanel
import com.lorvarix.connect.rapide.search.viewmodel.VehicleSearchViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Searches the stored fleet by vehicle and by driver as the user types; a result opens that
 * vehicle's detail.
 */
class VehicleSearchFragment : BaseFragment(), OnVehicleClickListener, OnSearchResultListener {

    private var _binding: FragmentVehicleSearchBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
     * that window.
     */
    private val binding get() = _binding!!

    private val vehicleSearchViewModel: VehicleSearchViewModel by viewModel()
    /**
     * Koin builds the adapter with an empty starting query and this fragment passed twice, since
     * the fragment implements both listener interfaces the adapter calls back.
     */
    private val vehicleSearchAdapter: VehicleSearchAdapter by inject { parametersOf("", this, this) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentVehicleSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Mixpanel.trackEvent(Mixpanel.EVENT_SEARCH_OPENED)
        binding.searchRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.searchRecyclerView.adapter = vehicleSearchAdapter

        // Observed with viewLifecycleOwner so no result arrives after onDestroyView has nulled the
        // binding.
        vehicleSearchViewModel.observeFilteredResults().observe(viewLifecycleOwner) { results ->
            vehicleSearchAdapter.submitSearchResults(results.toMutableMap())
            // The empty state needs both no results and a non-blank query. For example, a blank
            // query with zero results still shows the (empty) list, not the empty-state view.
            val empty = results.isEmpty() && !binding.searchEditText.text.isNullOrBlank()
            binding.searchEmptyState.root.isVisible = empty
            binding.searchRecyclerView.isVisible = !empty
        }
        // The adapter gets the query before the view model filters, so when filtered results come
        // back the adapter already holds the text they were filtered by.
        binding.searchEditText.doAfterTextChanged { text ->
            val query = text?.toString().orEmpty()
            vehicleSearchAdapter.setQueryText(query)
            vehicleSearchViewModel.filterResults(requireContext(), query)
        }
        binding.cancelButton.setOnClickListener {
            // The keyboard is hidden before navigating up, while the field that owns it is still
            // attached.
            binding.searchEditText.hideKeyboard()
            findNavController().navigateUp()
        }
        // Raises the keyboard as soon as the screen opens, so typing can start immediately.
        binding.searchEditText.showKeyboard()
    }

    override fun vehicleClicked(asset: Asset, updateMap: Boolean) {
        // The activity is cast to MapActivity here and on the next lines, so the fragment must be
        // hosted by MapActivity or the cast throws.
        binding.searchEditText.hideKeyboard()
        (activity as MapActivity).saveMapViewPoint()
        // A null asset name is passed as "", and the position comes from MapActivity.getLatLng for
        // this asset.
        val args = VehicleDetailFragmentArgs(asset.assetId, asset.name ?: "", (activity as MapActivity).getLatLng(asset))
        findNavController().navigate(R.id.action_vehicleSearchFragment_to_VehicleDetailFragment, args.toBundle())
    }

    override fun onResultSearchClicked(searchResult: String) {
        // The group is matched against the localized "drivers" string, and any other string counts
        // as a vehicle result.
        val referrer = if (searchResult == getString(R.string.drivers)) {
            Mixpanel.PROPERTY_DRIVER_SEARCH_RESULT
        } else {
            Mixpanel.PROPERTY_VEHICLE_SEARCH_RESULT
        }
        Mixpanel.trackVehicleDetailsOpen(referrer)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super.onDestroyView so the destroyed view hierarchy is not held.
        _binding = null
    }
}
