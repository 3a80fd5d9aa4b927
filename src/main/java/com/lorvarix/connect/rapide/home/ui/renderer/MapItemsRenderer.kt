package com.lorvarix.connect.rapide.home.ui.renderer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.home.ui.MapActivity
import com.lorvarix.connect.rapide.home.ui.model.EventIndicator
import com.lorvarix.connect.rapide.home.ui.model.MapItems
import com.lorvarix.connect.rapide.util.AppConst
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.math.abs

/**
 * Custom marker renderer for map items, responsible for rendering individual markers and clusters on the map.
 * Extends [DefaultClusterRenderer] to handle clustering of [MapItems].
 *
 * @property context The context, expected to be a [MapActivity].
 * @property map The [GoogleMap] instance.
 * @param clusterManager The [ClusterManager] responsible for managing marker clusters.
 * @param lifecycleScope The [CoroutineScope] tied to the lifecycle of the activity.
 */
class MapItemsRenderer(
    val context: Context?,
    val map: GoogleMap?,
    clusterManager: ClusterManager<MapItems>?,
    private val lifecycleScope: CoroutineScope
) : DefaultClusterRenderer<MapItems>(context, map, clusterManager) {

    // The visible boundaries of the map, used to decide which markers get their icon refreshed.
    private var mapBoundaries: LatLngBounds? = null

    // Icon generator for creating custom cluster icons.
    private var clusterIconGenerator: IconGenerator

    init {
        // Initialize the map boundaries based on the current visible region.
        map?.projection?.visibleRegion?.latLngBounds
            ?.also { mapBoundaries = it }

        // Initialize the IconGenerator for clusters with a custom view.
        clusterIconGenerator = IconGenerator(context).apply {
            // The cast throws unless the context is a MapActivity, so this renderer cannot be
            // built from any other context, including a null one.
            val viewInflater = (context as MapActivity).layoutInflater
            setContentView(viewInflater.inflate(R.layout.custom_cluster_icon, null))
        }
    }

    /**
     * Called before a cluster item is rendered. Overrides the default rendering to customize marker appearance.
     *
     * @param item The [MapItems] instance representing the map item.
     * @param markerOptions The [MarkerOptions] for configuring the marker.
     */
    override fun onBeforeClusterItemRendered(item: MapItems, markerOptions: MarkerOptions) {
        // The marker stays hidden until the coroutine below sets its icon. If getMarker returns
        // null when the coroutine runs, nothing makes it visible.
        markerOptions.visible(false) // Hide the marker initially

        // Launch a coroutine on the main dispatcher to generate and set the marker icon.
        lifecycleScope.launch(Dispatchers.Main) {
            val eventIndicator = EventIndicator.fromEvent(item.eventType).getEventIndicators()

            // Generate the marker icon based on the event type and item.
            val bitmapDescriptor = bitMapFromVector(eventIndicator, item)
            getMarker(item)?.apply {
                setIcon(bitmapDescriptor)
                setAnchor(0.5f, 0.5f) // Center the icon
                zIndex = 1000f // Set high z-index to ensure it appears on top
                isVisible = true // Make the marker visible
            }
        }
        super.onBeforeClusterItemRendered(item, markerOptions)
    }

    /**
     * Determines whether to render a cluster or individual markers, combining the default rule with the
     * activity's cluster zoom flag.
     *
     * @param cluster The [Cluster] instance.
     * @return `true` if the cluster should be rendered as a cluster, `false` otherwise.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<MapItems>): Boolean {
        // While MapActivity.shouldClusterZoom is false, nothing clusters, whatever the default
        // size rule says.
        return super.shouldRenderAsCluster(cluster) && MapActivity.shouldClusterZoom
    }

    /**
     * Called when a cluster item is rendered. Used to update the marker icon dynamically based on visibility boundaries.
     *
     * @param clusterItem The [MapItems] associated with the marker.
     * @param marker The [Marker] instance.
     */
    override fun onClusterItemRendered(clusterItem: MapItems, marker: Marker) {
        // Check if the marker is within the visible map boundaries.
        if (mapBoundaries?.contains(marker.position) == true) {
            val eventIndicator = EventIndicator.fromEvent(clusterItem.eventType).getEventIndicators()

            // Update the marker icon.
            val bitmapDescriptor = bitMapFromVector(eventIndicator, clusterItem)
            marker.setIcon(bitmapDescriptor)
        }
    }

    /**
     * Updates the map boundaries from the visible region, expanded by [EXPAND_RATE] on each side.
     */
    fun updateBounds() {
        // If the projection is unavailable, mapBoundaries becomes null and onClusterItemRendered
        // refreshes no icons.
        mapBoundaries = map?.projection?.visibleRegion?.latLngBounds

        // Expand the boundaries by EXPAND_RATE of their size.
        val northEast = mapBoundaries?.northeast
        val southWest = mapBoundaries?.southwest
        if (northEast != null && southWest != null) {
            val latDiff = northEast.latitude - southWest.latitude
            val lngDiff = northEast.longitude - southWest.longitude

            // Example: a visible span of 1.0° latitude grows by 0.2° on each side, giving 1.4° in
            // total, so markers just off screen already have fresh icons when panned in.
            val latExpand = latDiff * EXPAND_RATE
            val lngExpand = lngDiff * EXPAND_RATE

            // abs keeps the expansion outward even when northeast.longitude is below
            // southwest.longitude, as across the antimeridian. LatLng clamps latitude to ±90 and
            // wraps longitude.
            val newSouthWest = LatLng(southWest.latitude - abs(latExpand), southWest.longitude - abs(lngExpand))
            val newNorthEast = LatLng(northEast.latitude + abs(latExpand), northEast.longitude + abs(lngExpand))

            mapBoundaries = LatLngBounds(newSouthWest, newNorthEast)
        }
    }

    /**
     * Converts a drawable resource into a [BitmapDescriptor] for use as a marker icon.
     *
     * @param vectorResID The fallback drawable resource ID.
     * @param item The [MapItems] representing the map item.
     * @return A [BitmapDescriptor] for the generated icon.
     */
    fun bitMapFromVector(vectorResID: Int, item: MapItems): BitmapDescriptor {
        val typeResId = getVehicleTypeIcon(item, vectorResID)
        // Throws if the context is null or the resolved resource is not a drawable.
        val vectorDrawable = ContextCompat.getDrawable(context!!, typeResId)!!.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }

        // createBitmap throws for a width or height of 0 or less, for example a drawable with no
        // intrinsic size (-1).
        val bitmap = Bitmap.createBitmap(
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        ).apply {
            val canvas = Canvas(this)
            vectorDrawable.draw(canvas)
        }

        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Retrieves the appropriate vehicle type icon resource ID based on item properties.
     *
     * @param item The [MapItems] representing the map item.
     * @param vectorResID The fallback vector resource ID.
     * @return The resolved drawable resource ID.
     */
    @SuppressLint("DiscouragedApi")
    private fun getVehicleTypeIcon(item: MapItems, vectorResID: Int): Int {
        val assetTypes = context!!.resources.getStringArray(R.array.asset_type)
        // A null or unlisted asset type fails this check and uses "car". The array entries are
        // compared against the lowercased value.
        val assetType = if (assetTypes.contains(item.assetType?.lowercase(Locale.getDefault()))) {
            item.assetType
        } else {
            "car" // Fallback to "car"
        }
        // Builds names like "truck_green_nee_z1". Without a camera position the name ends in "_"
        // with no zoom part.
        val markerImageName = StringBuilder().apply {
            append(assetType?.lowercase(Locale.getDefault()))
            append("_")
            append(getIconColor(item.eventType))
            append("_")
            // toInt truncates, so 44.9 maps to "nne". Headings of 360 or more, and negative ones,
            // fall to "nnw".
            append(getIconDirection(item.heading.toInt()))
            append("_")
            map?.cameraPosition?.zoom?.let {
                val range = getZoomRange(it)
                append('z').append(range)
            }
        }.toString()

        // getIdentifier returns 0 when no drawable has that name, so the event indicator resource
        // is used instead.
        return context.resources.getIdentifier(markerImageName, "drawable", context.packageName).takeIf { it != 0 }
            ?: vectorResID
    }

    /**
     * Determines the direction of the marker icon based on heading.
     *
     * @param directionDeg The heading in degrees.
     * @return The direction string.
     */
    private fun getIconDirection(directionDeg: Int): String {
        return when (directionDeg) {
            in 0..44 -> "nne"
            in 45..89 -> "nee"
            in 90..134 -> "see"
            in 135..179 -> "sse"
            in 180..224 -> "ssw"
            in 225..269 -> "sww"
            in 270..314 -> "nww"
            // 315 and above, or negative
            else -> "nnw"
        }
    }

    /**
     * Determines the color of the marker icon based on event type.
     *
     * @param eventType The event type.
     * @return The color string.
     */
    private fun getIconColor(eventType: String?): String {
        return when (eventType) {
            AppConst.EVENT_PING -> "blue"
            AppConst.EVENT_DRIVING -> "green"
            AppConst.EVENT_STOPPED -> "red"
            AppConst.EVENT_IDLING -> "orange"
            else -> "gray"
        }
    }

    /**
     * Creates a custom icon for a cluster.
     *
     * @param cluster The [Cluster] instance.
     * @return A [BitmapDescriptor] for the cluster icon.
     */
    override fun getDescriptorForCluster(cluster: Cluster<MapItems>): BitmapDescriptor {
        // Clearing the background leaves only the inflated custom view, without the generator's
        // default bubble.
        clusterIconGenerator.setBackground(null)

        val icon = clusterIconGenerator.makeIcon(getRelativeClusterSize(cluster.size))
        return BitmapDescriptorFactory.fromBitmap(icon)
    }

    /**
     * Generates a string representation of the cluster size, limiting to "99+" for large clusters.
     *
     * @param size The number of items in the cluster.
     * @return The formatted size string.
     */
    private fun getRelativeClusterSize(size: Int): String {
        // Example: 100 gives "99+", while 99 gives "99".
        return if (size > 99) {
            "99+"
        } else {
            "$size"
        }
    }

    /**
     * Categorizes the zoom level into predefined ranges for marker rendering.
     *
     * @param zoom The current zoom level of the map.
     * @return The zoom range category.
     */
    fun getZoomRange(zoom: Float): Int {
        return when {
            // Example: 5.0 gives 0, 11.9 gives 1, and 12.0 gives 2. The result becomes the "z"
            // suffix of the drawable name.
            zoom <= 5 -> 0
            zoom > 5 && zoom < 12 -> 1
            else -> 2
        }
    }

    companion object {
        const val EXPAND_RATE = 0.2 // Rate for expanding map boundaries dynamically.
    }
}
