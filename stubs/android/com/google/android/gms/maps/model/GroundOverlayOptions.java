// A stand-in for the Maps SDK's GroundOverlayOptions, because the real SDK needs Google Play services: android-maps-utils passes it to GoogleMap.addGroundOverlay.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
}
