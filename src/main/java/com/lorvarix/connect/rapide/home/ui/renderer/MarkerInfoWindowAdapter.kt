package com.lorvarix.connect.rapide.home.ui.renderer

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.lorvarix.connect.rapide.R

/**
 * Implements [GoogleMap.InfoWindowAdapter] to customize the appearance of the
 * info windows displayed when markers are tapped on the map.
 *
 * @property activity The activity context used to inflate the custom info window layout.
 */
class MarkerInfoWindowAdapter(val activity: Activity) : GoogleMap.InfoWindowAdapter {

    // Inflate the custom info window layout
    var mWindow: View? = activity.layoutInflater.inflate(R.layout.view_map_marker, null)

    /**
     * Populates the given [view] with the marker's title and snippet.
     *
     * @param marker The [Marker] for which the info window is being rendered.
     * @param view The [View] representing the custom info window layout.
     */
    private fun renderWindowText(marker: Marker, view: View) {
        // Initialize the title and snippet views from the custom layout
        val title: TextView = view.findViewById(R.id.title)
        // Both ids must exist in view_map_marker. A missing id makes findViewById return null, and
        // assigning it to these non-null types throws.
        val snippet: TextView = view.findViewById(R.id.snippet)

        // Set the title from the marker's title property
        title.text = marker.title

        // Set the snippet from the marker's snippet property
        if (!marker.snippet.isNullOrEmpty()) {
            snippet.visibility = View.VISIBLE // Show the snippet if it exists
            snippet.text = marker.snippet
        } else {
            // GONE removes the snippet's space, so the window shrinks to the title alone.
            snippet.visibility = View.GONE // Hide the snippet if it's empty or null
        }
    }

    /**
     * Returns the view to be used as the info contents.
     * Since we only use one layout for both info contents and info window,
     * we prepare the text and return the same [mWindow] view.
     *
     * @param marker The [Marker] for which the info contents are being rendered.
     * @return The [View] to be displayed as the info contents.
     */
    override fun getInfoContents(marker: Marker): View {
        // Throws if mWindow has been set to null.
        renderWindowText(marker, mWindow!!)
        return mWindow!!
    }

    /**
     * Returns the view to be used as the entire info window contents.
     * Since we only use one layout for both info contents and info window,
     * we prepare the text and return the same [mWindow] view.
     *
     * @param marker The [Marker] for which the info window is being rendered.
     * @return The [View] to be displayed as the info window contents.
     */
    override fun getInfoWindow(marker: Marker): View? {
        // A non-null return makes the map use this view as the whole window, with no default
        // frame. The same view is refilled for each marker, which works because only one info
        // window shows at a time.
        renderWindowText(marker, mWindow!!)
        return mWindow
    }
}
