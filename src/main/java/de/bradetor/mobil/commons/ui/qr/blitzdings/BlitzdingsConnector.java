package de.bradetor.mobil.commons.ui.qr.blitzdings;

import android.content.Context;

/**
 * Connects the QR login to a device's built-in scanner, which sends what it reads as a broadcast.
 */
public abstract class BlitzdingsConnector {
    protected final Context context;

    public BlitzdingsConnector(Context context) {
        this.context = context;
    }

    /**
     * The action under which the scanner sends its results to this app.
     */
    public abstract String broadcastURI();

    public abstract boolean hasScanner();
}
