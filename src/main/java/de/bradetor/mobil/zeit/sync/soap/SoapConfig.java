/*
 * Holds the single SOAP server config shared by all tasks and connectors. The static block fills
 * in the element names once, when the class is loaded.
 */
package de.bradetor.mobil.zeit.sync.soap;

import de.bradetor.mobil.commons.sync.SoapServerConfig;

public class SoapConfig {
    public static final SoapServerConfig DEFAULT = new SoapServerConfig("http://service.example");

    static {
        DEFAULT.setSoapHeader("header");
        DEFAULT.setSoapErrorFields("errorType", "code", "message");
        DEFAULT.setSoapServerVersion("serverVersion");
        DEFAULT.setSoapServerTime("serverTime");
    }
}
