/*
 * Maps report kinds to ids 1 to 4 and back, throwing on any id not listed.
 */
package de.bradetor.mobil.zeit.data.enums;

/**
 * Meldungstyp
 */
public enum ReportType {
    DRIVE(1),
    START(2),
    PAUSE(3),
    END(4);

    private int id;

    private ReportType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Example: getById(3) returns PAUSE, and getById(0) throws IllegalArgumentException.
     */
    public static ReportType getById(int id) throws IllegalArgumentException {
        for (ReportType reportType : ReportType.values()) {
            if (id == reportType.getId()) {
                return reportType;
            }
        }

        throw new IllegalArgumentException("Unkown id " + id);
    }
}
