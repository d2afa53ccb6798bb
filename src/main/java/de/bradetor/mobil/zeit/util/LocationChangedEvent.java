/*
 * Event object carrying a Location in a public field; nothing here stops that value from being
 * null.
 */
package de.bradetor.mobil.zeit.util;

import android.location.Location;

public class LocationChangedEvent {
    public Location location;

    public LocationChangedEvent(Location location){
        this.location = location;
    }
}
