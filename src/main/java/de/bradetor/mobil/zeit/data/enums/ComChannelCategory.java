/*
 * Maps communication channel categories to fixed integer ids starting at 0, and back again;
 * getById scans the constants and throws IllegalArgumentException for any id that is not listed.
 */
package de.bradetor.mobil.zeit.data.enums;

/**
 * Kategorie des Kommunikationskanals
 * <p/>
 * Diese Textlabels repräsentieren verschiedene Kategorien des Kommunikationskanals.
 */
public enum ComChannelCategory {
    PRIVATE(0),
    COMMERCIAL(1),
    OTHER(2);

    private int id;


    private ComChannelCategory(int id){
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Example: getById(1) returns COMMERCIAL, and getById(3) throws.
     */
    public static ComChannelCategory getById(int id) throws IllegalArgumentException {
        for (ComChannelCategory channelCategory : ComChannelCategory.values()) {
            if (id == channelCategory.getId()){
                return channelCategory;
            }
        }

        throw new IllegalArgumentException("Unkown id " + id);
    }
}
