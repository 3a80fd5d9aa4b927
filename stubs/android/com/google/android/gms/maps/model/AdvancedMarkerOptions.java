// A stand-in for the Maps SDK's AdvancedMarkerOptions, because the real SDK needs Google Play services: android-maps-utils' MarkerManager hands one to GoogleMap.addMarker, so the class must exist.
package com.google.android.gms.maps.model;

public class AdvancedMarkerOptions extends MarkerOptions {
}
