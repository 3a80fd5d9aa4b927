/*
 * Wraps a LatLng and display text as a ClusterItem for the Google Maps clustering library, and
 * also carries asset id, event type, asset type and heading for callers.
 */
package com.lorvarix.connect.rapide.home.ui.model

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

class MapItems(
    private val latLng: LatLng,
    private val title: String = "",
    private val snippet: String = "",
    val assetId: String = "",
    val eventType: String = "",
    val assetType: String?,
    val heading: Double = 0.0
) : ClusterItem {

    override fun getTitle(): String {
        return title
    }

    override fun getSnippet(): String {
        return snippet
    }

    override fun getPosition(): LatLng {
        return latLng
    }

    override fun getZIndex(): Float {
        return 0f
    }

    /**
     * Equality uses only title and snippet, so items with different positions or asset ids but the
     * same text count as equal in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as MapItems
        if (title != other.title) return false
        if (snippet != other.snippet) return false
        return true
    }

    /**
     * Hashes the same two fields that equals compares, so equal items always get equal hash codes.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + snippet.hashCode()
        return result
    }
}
