/*
 * Shows the fleet from VehicleViewModel as clustered markers on a Google map and drives the bottom
 * sheet beside it. onCreate wires the sheet, the settings button and back handling, asks for the
 * map, and observes MapViewModel's actions. onMapReady then builds the ClusterManager and
 * renderer, restores the saved camera, and only then subscribes to the vehicle list, so vehicles
 * arrive after the map exists. While a vehicle's detail is open, callers turn the fleet off with
 * setMapBoundUpdate(false), and the OnJourneyDetailsChangedListener methods draw the selected
 * vehicle, its journey line and its segment markers, which resetMapInfo removes again.
 */
package com.lorvarix.connect.rapide.home.ui

import android.content.Intent
import android.os.Bundle
import android.util.Size
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.maps.android.clustering.ClusterManager
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.base.BaseActivity
import com.lorvarix.connect.rapide.common.Utils
import com.lorvarix.connect.rapide.common.ext.getBottomSheetWidthInPixels
import com.lorvarix.connect.rapide.common.ext.isTablet
import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.home.ui.fragments.MapModalBottomSheetDialog
import com.lorvarix.connect.rapide.home.ui.fragments.TabletMapModalDialog
import com.lorvarix.connect.rapide.home.ui.interfaces.OnBackPressedListener
import com.lorvarix.connect.rapide.home.ui.interfaces.OnJourneyDetailsChangedListener
import com.lorvarix.connect.rapide.home.ui.model.CircleType
import com.lorvarix.connect.rapide.home.ui.model.EventIndicator
import com.lorvarix.connect.rapide.home.ui.model.MapEvents
import com.lorvarix.connect.rapide.home.ui.model.MapItems
import com.lorvarix.connect.rapide.home.ui.model.MapStateManager
import com.lorvarix.connect.rapide.home.ui.renderer.MapItemsRenderer
import com.lorvarix.connect.rapide.home.ui.renderer.MarkerInfoWindowAdapter
import com.lorvarix.connect.rapide.home.ui.viewmodel.MapViewModel
import com.lorvarix.connect.rapide.login.ui.LoginActivity
import com.lorvarix.connect.rapide.util.getBoundsZoomLevel
import com.lorvarix.connect.rapide.util.getToDp
import com.lorvarix.connect.rapide.vehicle.viewmodel.VehicleViewModel
import com.lorvarix.connect.rapide.vehicledetails.model.JourneyDetail
import com.lorvarix.connect.rapide.vehicledetails.model.VehicleDetail
import org.koin.core.parameter.parametersOf

/**
 * The map screen: the fleet's vehicles on a clustered map, and a bottom sheet (a side panel on
 * tablets) that hosts the list, the detail, the search and the group selection.
 */
class MapActivity : BaseActivity(), OnMapReadyCallback, OnJourneyDetailsChangedListener {

    /**
     * Kept in the companion, so the value outlives any one activity instance, and a recreated
     * activity starts from the last clustering decision.
     */
    companion object {
        /**
         * Read by MapItemsRenderer: clusters are drawn only while the camera is zoomed out below
         * the cluster zoom setting.
         */
        var shouldClusterZoom = true

        private const val SELECTED_ZOOM = 15f
    }

    // Activity-scoped, so the fragments' shared view models are these same instances.
    private val mapViewModel: MapViewModel by lazy(
        MapViewModelProvider(this, null, { Bundle() }) { parametersOf(SavedStateHandle()) }
    )
    private val vehicleViewModel: VehicleViewModel by lazy(
        VehicleViewModelProvider(this, null, { Bundle() }) { parametersOf(SavedStateHandle()) }
    )
    /**
     * Holds the camera position that saveMapViewPoint stores and that onMapReady and resetMapInfo
     * move back to.
     */
    private val mapStateManager: MapStateManager by lazy(MapStateManagerProvider(this, null, null))

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    private lateinit var navHostFragment: NavHostFragment
    private lateinit var settingsButton: View

    /**
     * Null until onMapReady; every map use goes through ?. or an early return, so calls made
     * earlier do nothing.
     */
    private var map: GoogleMap? = null
    private var clusterManager: ClusterManager<MapItems>? = null
    private var renderer: MapItemsRenderer? = null
    private var vehicles: List<Asset> = emptyList()

    // False while a vehicle's detail is shown: the fleet then stays off the map.
    private var mapBoundUpdate = true
    /**
     * The selected vehicle's own marker, added to the map directly rather than to the cluster
     * manager, so clearing or reclustering the fleet leaves it in place.
     */
    private var assetMarker: Marker? = null
    private val journeyMarkers = mutableListOf<Marker>()
    private var journeyLine: Polyline? = null
    private var journeyDetails: List<JourneyDetail> = emptyList()
    private var segments: List<VehicleDetail> = emptyList()

    override val layoutId: Int = R.layout.activity_map

    /**
     * Enabled from the start so the system back gesture reaches onBackPressed, which lets the
     * current destination act first.
     */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Login unloads the network definitions; they are back before anything network-backed
        // resolves, and before BaseActivity inflates the fragments.
        loadFeaturesModules()
        super.onCreate(savedInstanceState)

        navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet))
        if (isTablet()) {
            bottomSheetBehavior.maxWidth = getBottomSheetWidthInPixels()
        }
        // A stored state of 0 is taken as none, leaving the layout's initial state; otherwise the
        // sheet returns to where it was, since every state change is written back below.
        mapViewModel.getBottomSheetState().takeIf { it != 0 }?.let { bottomSheetBehavior.state = it }
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                mapViewModel.setBottomSheetState(newState)
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        settingsButton = findViewById(R.id.settings_button)
        // The click does not open settings itself: the view model emits a settings action,
        // observed below, which calls openSettings.
        settingsButton.setOnClickListener { mapViewModel.goToSettings() }
        onBackPressedDispatcher.addCallback(this, backCallback)

        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
        // These observers exist before the map does; actions that fire earlier hit a null map and
        // are lost, which onMapReady covers by applying the current type and traffic mode itself.
        observeMapViewModel()
    }

    private fun observeMapViewModel() {
        mapViewModel.getMapActions().observe(this) { map?.mapType = mapViewModel.getMapType() }
        mapViewModel.getTrafficAction().observe(this) { map?.isTrafficEnabled = mapViewModel.getTrafficMode() }
        mapViewModel.getAutoZoomAction().observe(this) {
            if (mapViewModel.getAutoZoomMode()) zoomToVehicles()
        }
        mapViewModel.getClusterZoom().observe(this) { event ->
            if (event is MapEvents.ClusterZoomLevel) updateClustering(event.level)
        }
        mapViewModel.getSettingsAction().observe(this) { openSettings() }
        // NEW_TASK with CLEAR_TASK empties the task, so login starts alone and back cannot return
        // to the map.
        mapViewModel.getLogoutAction().observe(this) {
            startActivity(Intent(this, LoginActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
            finish()
        }
    }

    private fun openSettings() {
        if (isTablet()) {
            TabletMapModalDialog(settingsButton).show(supportFragmentManager, "settings")
        } else {
            MapModalBottomSheetDialog().show(supportFragmentManager, "settings")
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        googleMap.mapType = mapViewModel.getMapType()
        googleMap.isTrafficEnabled = mapViewModel.getTrafficMode()

        val manager = ClusterManager<MapItems>(this, googleMap)
        val itemsRenderer = MapItemsRenderer(this, googleMap, manager, lifecycleScope)
        manager.renderer = itemsRenderer
        manager.markerCollection.setInfoWindowAdapter(MarkerInfoWindowAdapter(this))
        // The map hands info windows to the marker manager, which routes each marker to its
        // collection's adapter, so fleet markers use MarkerInfoWindowAdapter.
        googleMap.setInfoWindowAdapter(manager.markerManager)
        googleMap.setOnMarkerClickListener(manager)
        // On each idle camera, the renderer learns the new bounds and shouldClusterZoom is brought
        // up to date before the cluster manager reacts to the move.
        googleMap.setOnCameraIdleListener {
            itemsRenderer.updateBounds()
            updateClustering(mapViewModel.getClusterZoomPref())
            manager.onCameraIdle()
        }
        clusterManager = manager
        renderer = itemsRenderer

        // The saved camera is applied before vehicles are observed; if auto zoom is on, the first
        // vehicle list moves the camera again.
        mapStateManager.getSavedCameraPosition()?.let {
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(it))
        }
        vehicleViewModel.observeVehicleLiveData().observe(this) { showVehicles(it) }
    }

    private fun updateClustering(clusterZoom: Float) {
        // With no map the zoom counts as 0, so any positive threshold means clustering; at zoom 12
        // with a threshold of 14 clustering is on, and at zoom 15 it is off.
        val cluster = (map?.cameraPosition?.zoom ?: 0f) < clusterZoom
        if (cluster != shouldClusterZoom) {
            shouldClusterZoom = cluster
            // The renderer skips clusters equal to those it drew, as they are at an unchanged
            // zoom: clear its markers so that the same clusters are drawn anew.
            renderer?.onClustersChanged(emptySet())
            clusterManager?.cluster()
        }
    }

    private fun showVehicles(assets: List<Asset>) {
        vehicles = assets
        val manager = clusterManager ?: return
        // Items are always cleared but re-added only while mapBoundUpdate holds, so in detail mode
        // the fleet leaves the map while vehicles keeps the list; cluster() runs either way to
        // apply the change.
        manager.clearItems()
        if (mapBoundUpdate) {
            manager.addItems(assets.mapNotNull { toMapItem(it) })
            if (mapViewModel.getAutoZoomMode()) zoomToVehicles()
        }
        manager.cluster()
    }

    /**
     * Null for an asset without both coordinates, so such assets are left off the map; a missing
     * name or event type becomes empty, and a missing heading becomes 0.0.
     */
    private fun toMapItem(asset: Asset): MapItems? = getLatLng(asset)?.let {
        MapItems(
            it,
            asset.name ?: "",
            asset.getSnippet(),
            asset.assetId,
            asset.eventType ?: "",
            asset.assetType,
            asset.heading ?: 0.0
        )
    }

    private fun zoomToVehicles() {
        fitCamera(vehicles.mapNotNull { getLatLng(it) })
    }

    /**
     * Moves the camera so that all the points fit the map's view; a single point is shown at
     * street level.
     */
    private fun fitCamera(points: List<LatLng>) {
        val googleMap = map ?: return
        when {
            points.isEmpty() -> return
            points.size == 1 -> googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(points[0], SELECTED_ZOOM))
            else -> {
                val bounds = LatLngBounds.Builder().apply { points.forEach { include(it) } }.build()
                val mapView = findViewById<View>(R.id.map)
                // Before the first layout the map is as large as the screen.
                val width = mapView.width.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels
                val height = mapView.height.takeIf { it > 0 } ?: resources.displayMetrics.heightPixels
                val zoom = getBoundsZoomLevel(bounds, Size(width, height))
                // Centers on the bounds and steps one zoom level out from what getBoundsZoomLevel
                // gives, halving the scale to leave a margin around the outermost points; a result
                // of 12 becomes zoom 11.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bounds.center, zoom.toFloat() - 1))
            }
        }
    }

    fun setDraggingEnabled(enabled: Boolean) {
        bottomSheetBehavior.isDraggable = enabled
    }

    fun setBottomSheetToMidPoint() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
    }

    fun openGroupSelectionOnTablet() {
        navHostFragment.navController.navigate(R.id.action_VehicleListFragment_to_vehicleSelectionGroupFragment)
    }

    fun logout() {
        mapViewModel.logout()
    }

    /**
     * Does nothing before the map is ready; resetMapInfo later returns the camera to the position
     * stored here.
     */
    fun saveMapViewPoint() {
        map?.let { mapStateManager.saveMapState(it) }
    }

    fun getLatLng(asset: Asset): LatLng? {
        val latitude = asset.latitude ?: return null
        val longitude = asset.longitude ?: return null
        return LatLng(latitude, longitude)
    }

    /**
     * Reruns showVehicles on the stored list so the switch shows at once: false takes the fleet
     * off the map, and true puts it back and auto-zooms if that mode is on.
     */
    fun setMapBoundUpdate(update: Boolean) {
        mapBoundUpdate = update
        showVehicles(vehicles)
    }

    fun isMarkerDisplayed(): Boolean = assetMarker != null

    fun displaySelectedLocation(asset: Asset, zoom: Boolean) {
        showAsset(asset)
        if (zoom) {
            getLatLng(asset)?.let { map?.moveCamera(CameraUpdateFactory.newLatLngZoom(it, SELECTED_ZOOM)) }
        }
    }

    /**
     * Fits the camera to what the detail draws: the journey, its segment markers and the vehicle.
     */
    fun zoomOut() {
        // Any of the three parts may be empty; with none, fitCamera leaves the camera where it is.
        val points = journeyLine?.points.orEmpty() +
            journeyMarkers.map { it.position } +
            listOfNotNull(assetMarker?.position)
        fitCamera(points)
    }

    fun updateMapPadding(show: Boolean) {
        val mapView = findViewById<View>(R.id.map)
        if (isTablet()) {
            // On tablets the sheet is a side panel, so the left edge is padded by its width; on
            // phones the bottom half of the map is padded, which shifts the map's center so later
            // camera moves frame the uncovered area.
            map?.setPadding(if (show) getBottomSheetWidthInPixels() else 0, 0, 0, 0)
        } else {
            map?.setPadding(0, 0, 0, if (show) mapView.height / 2 else 0)
        }
    }

    /**
     * Back from a vehicle's detail: the journey goes, the fleet and the saved camera come back.
     */
    fun resetMapInfo() {
        // The journey and the selected marker go first; setMapBoundUpdate(true) may auto-zoom to
        // the fleet, and a saved camera, when there is one, then overrides that.
        clearMap()
        removeAsset()
        updateMapPadding(show = false)
        setMapBoundUpdate(true)
        mapStateManager.getSavedCameraPosition()?.let {
            map?.moveCamera(CameraUpdateFactory.newCameraPosition(it))
        }
    }

    /**
     * The current destination handles the press when it is an OnBackPressedListener; otherwise the
     * navigation graph (or the activity) does.
     */
    @Deprecated("Also called directly by the fragments")
    override fun onBackPressed() {
        val current = navHostFragment.childFragmentManager.primaryNavigationFragment
        if (current is OnBackPressedListener) {
            current.onBackPressed()
        } else {
            // Disabling this callback first keeps the dispatcher from calling it again, which
            // would loop back here; the next callback or the activity's default handles the press,
            // and the callback is enabled again for the next one.
            backCallback.isEnabled = false
            onBackPressedDispatcher.onBackPressed()
            backCallback.isEnabled = true
        }
    }

    override fun showAsset(asset: Asset) {
        // The previous marker is removed first, so at most one selected marker exists; the
        // centered anchor puts the icon's middle on the position.
        removeAsset()
        val googleMap = map ?: return
        val item = toMapItem(asset) ?: return
        val icon = renderer?.bitMapFromVector(EventIndicator.fromEvent(item.eventType).getEventIndicators(), item)
        assetMarker = googleMap.addMarker(
            MarkerOptions().position(item.position).title(item.title).snippet(item.snippet).icon(icon).zIndex(1000f)
        ).apply { setAnchor(0.5f, 0.5f) }
    }

    override fun removeAsset() {
        assetMarker?.remove()
        assetMarker = null
    }

    /**
     * The stored journey and segments are emptied too, so a later drawJourneyOnMap draws no events
     * until new details are added.
     */
    override fun clearMap() {
        journeyMarkers.forEach { it.remove() }
        journeyMarkers.clear()
        journeyLine?.remove()
        journeyLine = null
        journeyDetails = emptyList()
        segments = emptyList()
    }

    /**
     * Draws the journey's events in time order; with an asset, the line ends at its position now.
     */
    override fun drawJourneyOnMap(asset: Asset?) {
        val googleMap = map ?: return
        // The old line is removed before the new one is added, so redrawing never stacks lines;
        // with three events and an asset, the line has four points, the last at the asset.
        journeyLine?.remove()
        val points = journeyDetails.sortedWith(JourneyEventDateComparator())
            .map { LatLng(it.latitude, it.longitude) } +
            listOfNotNull(asset?.let { getLatLng(it) })
        journeyLine = googleMap.addPolyline(
            PolylineOptions().addAll(points)
                .color(ContextCompat.getColor(this, R.color.event_type_driving))
                .width(8f)
        )
        drawSegmentMarkers()
        zoomOut()
    }

    /**
     * Only stores the details; nothing is drawn until drawJourneyOnMap, so this must come first.
     */
    override fun addJourneyDetails(journeyDetails: List<JourneyDetail>) {
        this.journeyDetails = journeyDetails
    }

    override fun addSegments(segments: List<VehicleDetail>) {
        this.segments = segments
        drawSegmentMarkers()
    }

    /**
     * The first segment's start is numbered 1 and the last segment's end closes the day; the
     * starts in between get a plain segment circle.
     */
    private fun drawSegmentMarkers() {
        val googleMap = map ?: return
        // Old markers are cleared first, so each call redraws from scratch. Three segments give
        // four markers: starts labeled 1 (FIRST), 2 and 3 (START), and the third segment's end
        // labeled 3 (LAST). No segments give none.
        journeyMarkers.forEach { it.remove() }
        journeyMarkers.clear()
        segments.forEachIndexed { index, segment ->
            val type = if (index == 0) CircleType.FIRST else CircleType.START
            journeyMarkers += addCircleMarker(
                googleMap,
                LatLng(segment.startCoordinate.latitude, segment.startCoordinate.longitude),
                Utils.loadJourneySegmentCircleFromView(this, index + 1, type)
            )
        }
        segments.lastOrNull()?.let { last ->
            journeyMarkers += addCircleMarker(
                googleMap,
                LatLng(last.endCoordinate.latitude, last.endCoordinate.longitude),
                Utils.loadJourneySegmentCircleFromView(this, segments.size, CircleType.LAST)
            )
        }
    }

    private fun addCircleMarker(googleMap: GoogleMap, position: LatLng, bitmap: android.graphics.Bitmap): Marker =
        googleMap.addMarker(MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromBitmap(bitmap)))
            .apply { setAnchor(0.5f, 0.5f) }
}
