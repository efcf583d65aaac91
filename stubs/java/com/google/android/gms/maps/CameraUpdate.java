// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps), which cannot run here: a small local replacement, own code written from its callers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
