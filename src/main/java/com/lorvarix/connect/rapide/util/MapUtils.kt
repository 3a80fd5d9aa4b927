package com.lorvarix.connect.rapide.util

import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.Size
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

/**
 * Returns minimum zoom level required to fit given Bounds in given Map Dimensions
 *
 * @param mapDim map dimensions in pixels
 */
@Suppress("RedundantExplicitType")
fun getBoundsZoomLevel(bounds: LatLngBounds, mapDim: Size): Double {
    // At zoom 0 the whole world is 256×256 dp, and each zoom step doubles that.
    val worldDim: Size = Size(256, 256)
    val zoomMax = 21
    val ne: LatLng = bounds.northeast
    val sw: LatLng = bounds.southwest
    // latRad gives the Mercator y coordinate, so this is the bounds' share of the full map height.
    val latFraction: Double = (latRad(ne.latitude) - latRad(sw.latitude)) / Math.PI
    val lngDiff: Double = ne.longitude - sw.longitude
    // A negative difference means the bounds cross the antimeridian. For example, ne 10 and sw 170
    // gives 200/360.
    val lngFraction: Double = (if (lngDiff < 0) lngDiff + 360 else lngDiff) / 360
    val latZoom: Double = zoom(mapDim.height, getToPx(worldDim.height), latFraction)
    val lngZoom: Double = zoom(mapDim.width, getToPx(worldDim.width), lngFraction)
    return kotlin.math.min(latZoom, kotlin.math.min(lngZoom, zoomMax.toDouble() ))
}

private fun latRad(lat: Double): Double {
    val sin: Double = Math.sin(lat * Math.PI / 180)
    val radX2: Double = Math.log((1 + sin) / (1 - sin)) / 2.0
    val pi: Double = Math.PI
    // Clamped to ±π so latitudes at the poles don't produce infinity.
    return Math.max(Math.min(radX2, pi), -pi) / 2.0
}

private fun zoom(mapPx: Int, worldPx: Int, fraction: Double): Double {
    // log2 of the scale needed, e.g. map 512, world 256, fraction 1 gives zoom 1.
    return Math.log(mapPx.toDouble() / worldPx / fraction) / Math.log(2.0)
}

/**
 * converts dp to pixel
 */
fun getToPx(dpValue: Int): Int {
    // Uses system display metrics, not a Context. toInt truncates, e.g. 10 dp at density 2.0 gives
    // 20 px.
    val metrics: DisplayMetrics = Resources.getSystem().displayMetrics
    return (dpValue * metrics.density).toInt()
}

/**
 * converts pixel to dp
 */
fun getToDp(px: Int): Int{
    val metrics: DisplayMetrics = Resources.getSystem().displayMetrics
    return (px / metrics.density).toInt()
}
