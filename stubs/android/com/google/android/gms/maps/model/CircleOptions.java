// A stand-in for the Maps SDK's CircleOptions, because the real SDK needs Google Play services: android-maps-utils passes it to GoogleMap.addCircle.
package com.google.android.gms.maps.model;

public final class CircleOptions {
}
