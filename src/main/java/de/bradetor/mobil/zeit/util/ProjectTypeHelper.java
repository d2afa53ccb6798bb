/*
 * Converts a ProjectType to the string sent to the server: PROJEKTAKTE is sent as "PROJEKT", every
 * other type as its enum constant name.
 */
package de.bradetor.mobil.zeit.util;

import de.bradetor.mobil.zeit.data.enums.ProjectType;

public class ProjectTypeHelper {
    public static final String PROJEKTAKTE_FOR_WRONG_SERVER = "PROJEKT";

    public static String toServerString(ProjectType type) {
        if (type == ProjectType.PROJEKTAKTE) {
            return PROJEKTAKTE_FOR_WRONG_SERVER;
        }
        return type.name();
    }

    public static ProjectType fromServerString(String serverValue) {
        return ProjectType.PROJEKTAKTE;
    }

}
