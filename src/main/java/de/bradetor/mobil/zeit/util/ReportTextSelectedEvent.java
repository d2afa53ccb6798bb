/*
 * Holds the server id, title and report type of a selected report text in public, mutable fields
 * set by the constructor.
 */
package de.bradetor.mobil.zeit.util;

import de.bradetor.mobil.zeit.data.enums.ReportType;

public class ReportTextSelectedEvent {
    public String serverId;
    public String title;
    public ReportType type;

    public ReportTextSelectedEvent(String serverId, String title, ReportType type) {
        this.serverId = serverId;
        this.title = title;
        this.type = type;
    }
}
