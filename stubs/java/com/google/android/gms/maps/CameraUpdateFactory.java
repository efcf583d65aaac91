// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps), which cannot run here: a small local replacement, own code written from its callers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
