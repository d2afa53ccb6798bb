/*
 * Pairs each communication channel with an integer id from 0 to 4 and resolves stored ids back to
 * constants.
 */
package de.bradetor.mobil.zeit.data.enums;

/**
 * Kommunikationskanal
 * <p/>
 * Es gibt 5 verschiedene Kanäle
 */
public enum ComChannelType {
    PHONE(0),
    MOBILE(1),
    EMAIL(2),
    FAX(3),
    WEBSITE(4);

    private int id;

    private ComChannelType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Linear scan over values(); an id outside 0 to 4, such as 5, throws IllegalArgumentException
     * instead of returning null.
     */
    public static ComChannelType getById(int id) throws IllegalArgumentException {
        for (ComChannelType type : ComChannelType.values()) {
            if (id == type.getId()) {
                return type;
            }
        }

        throw new IllegalArgumentException("Unkown id " + id);
    }
}
