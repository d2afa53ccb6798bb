/*
 * Configures the shared Blitzdings QR connector for this app. It gives a fixed broadcast URI
 * string and reports that no scanner is available.
 */
package de.bradetor.mobil.zeit.gears.init;

import android.app.Application;

import de.bradetor.mobil.commons.ui.qr.blitzdings.BlitzdingsConnector;

import javax.inject.Inject;

public class ZeitBlitzdingsConnector extends BlitzdingsConnector {
    @Inject
    public ZeitBlitzdingsConnector(Application context) {
        super(context);
    }

    @Override
    public String broadcastURI() {
        return "de.bradetor.mobil.zeit";
    }

    @Override
    public boolean hasScanner() {
        return false;
    }
}
