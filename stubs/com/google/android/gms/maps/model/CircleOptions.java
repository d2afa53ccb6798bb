// Stand-in for the Maps SDK's CircleOptions (play-services-maps): keeps the options.
package com.google.android.gms.maps.model;

public final class CircleOptions {
    /**
     * Public fields replace the Maps SDK's getCenter, getRadius and similar getters.
     */
    public LatLng center;
    public double radius;
    public float strokeWidth = 10;
    public int strokeColor = 0xFF000000, fillColor;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }
}
