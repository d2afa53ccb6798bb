/*
 * Builds a DebugAutoLogin with no builder fields set, for use by AppInitConfig.
 */
package de.bradetor.mobil.zeit.gears.init;

import de.bradetor.mobil.commons.sync.test.DebugAutoLogin;

public class DebugAutoLoginBuilder {
    public static DebugAutoLogin build () {
        return new DebugAutoLogin.Builder()
                .build();
    }
}
