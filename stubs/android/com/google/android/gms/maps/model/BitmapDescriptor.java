// A stand-in for the Maps SDK's BitmapDescriptor, because the real SDK needs Google Play services: the image of a marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** A read accessor for tests (as Robolectric's shadows give): the image drawn. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
