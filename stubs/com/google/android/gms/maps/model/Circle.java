// Stand-in for the Maps SDK's Circle (play-services-maps): a circle on the map, made from its
// options.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    public final CircleOptions options;
    private final List<Circle> map;

    public Circle(CircleOptions options, List<Circle> map) {
        this.options = options;
        this.map = map;
    }

    public void setFillColor(int color) {
        options.fillColor = color;
    }

    public void setStrokeColor(int color) {
        options.strokeColor = color;
    }

    public void remove() {
        map.remove(this);
    }
}
