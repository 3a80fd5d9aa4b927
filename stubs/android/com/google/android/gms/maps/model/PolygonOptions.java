// A stand-in for the Maps SDK's PolygonOptions, because the real SDK needs Google Play services: android-maps-utils passes it to GoogleMap.addPolygon.
package com.google.android.gms.maps.model;

public final class PolygonOptions {
}
