// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps), which cannot run here: a small local replacement, own code written from its callers.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() { return position; }
}
