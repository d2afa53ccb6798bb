/*
 * Maps the six project types to ids 1 to 6 and back, throwing on unknown ids.
 */
package de.bradetor.mobil.zeit.data.enums;

/**
 * Projekttyp
 */
public enum ProjectType {
    PROJEKTAKTE(1),
    AUFTRAG(2),
    SERVICEAUFTRAG(3),
    BUCHUNGSKATEGORIE(4),
    AUFMASS(5),
    ANGEBOT(6);

    private int id;


    private ProjectType(int id){
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Linear search over values(); getById(2) returns AUFTRAG, while 0 or 7 throws
     * IllegalArgumentException.
     */
    public static ProjectType getById(int id) throws IllegalArgumentException {
        for (ProjectType projectType : ProjectType.values()) {
            if (id == projectType.getId()){
                return projectType;
            }
        }

        throw new IllegalArgumentException("Unkown id " + id);
    }
}
