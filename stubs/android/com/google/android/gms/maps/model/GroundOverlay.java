// A stand-in for the Maps SDK's GroundOverlay, because the real SDK needs Google Play services: a shape kept by its GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class GroundOverlay {
    private final GoogleMap map;
    private boolean visible = true;

    public GroundOverlay(GoogleMap map, GroundOverlayOptions options) {
        this.map = map;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.detach(this);
    }
}
