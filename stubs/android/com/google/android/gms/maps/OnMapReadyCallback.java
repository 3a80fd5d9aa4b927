// A stand-in for the Maps SDK's OnMapReadyCallback, because the real SDK needs Google Play services.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
