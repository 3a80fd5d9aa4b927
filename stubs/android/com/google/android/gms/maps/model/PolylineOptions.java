// A stand-in for the Maps SDK's PolylineOptions, because the real SDK needs Google Play services: android-maps-utils passes it to GoogleMap.addPolyline.
package com.google.android.gms.maps.model;

public final class PolylineOptions {
}
