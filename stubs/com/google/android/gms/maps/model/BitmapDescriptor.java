// Stand-in for the Maps SDK's BitmapDescriptor (play-services-maps): the default marker's hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
