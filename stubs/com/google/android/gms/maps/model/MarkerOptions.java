// Stand-in for the Maps SDK's MarkerOptions (play-services-maps): keeps the options.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    public LatLng position;
    public String title, snippet;
    public boolean draggable;
    public BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        // Keeps null, where the Maps SDK throws IllegalArgumentException for a null position.
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
