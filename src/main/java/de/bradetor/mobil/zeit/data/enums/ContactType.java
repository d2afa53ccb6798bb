/*
 * Assigns each contact type an integer id, numbered from 1 rather than 0, and resolves stored ids
 * back to constants.
 */
package de.bradetor.mobil.zeit.data.enums;

/**
 * Personentyp
 */
public enum ContactType {

    GESCHAEFTSPARTNER(1),
    EINSATZORT(2),
    KONTAKTPERSON(3),
    BEARBEITER(4),
    ANSPRECHPARTNER(5);

    private int id;


    private ContactType(int id){
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Any unmatched id throws IllegalArgumentException, so getById(0) fails here even though 0 is
     * a valid id in the channel enums.
     */
    public static ContactType getById(int id) throws IllegalArgumentException {
        for (ContactType contactType : ContactType.values()) {
            if (id == contactType.getId()){
                return contactType;
            }
        }

        throw new IllegalArgumentException("Unkown id " + id);
    }
}
