// Stand-in for the Maps SDK's UiSettings (play-services-maps): keeps the settings.
package com.google.android.gms.maps;

public class UiSettings {
    /**
     * Public flags replace the Maps SDK's is...Enabled getters; setAllGesturesEnabled sets one
     * flag.
     */
    public boolean gesturesEnabled = true, zoomControlsEnabled = true, myLocationButtonEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
