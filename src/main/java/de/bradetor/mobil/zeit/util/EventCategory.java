/*
 * Lists event categories, each carrying a German description. toString returns that description,
 * so printing or concatenating a constant shows the description, while name() still gives the
 * identifier.
 */
package de.bradetor.mobil.zeit.util;

public enum EventCategory {
    REPORT                  ("Buchung"),
    REPORT_ON_SITE          ("Stationäre Buchung"),
    REPORT_NOTIFICATION     ("Direkte Buchung bei Erinnerung"),
    TIME_SETTING            ("Zeit setzen"),
    PROJECT_SUGGESTIONS     ("Vorgang aus Vorschlägen"),
    PROJECT_LIST            ("Vorgang aus Listenansicht"),
    PROJECT_MAP             ("Vorgang aus Kartenansicht"),
    EMPLOYEE                ("Mitarbeiter"),
    NOTE                    ("Bemerkung"),
    FOTO                    ("Foto"),
    GANG_MANAGEMENT         ("Kolonnenverwaltung"),
    NOTIFICATION            ("Erinnerung");

    /**
     * Set once by the constructor and never changed afterwards.
     */
    private String description;

    private EventCategory(String description) {
        this.description = description;
    }

    @Override
    public String toString(){
        return description;
    }
}
