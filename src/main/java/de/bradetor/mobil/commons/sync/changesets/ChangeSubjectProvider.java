package de.bradetor.mobil.commons.sync.changesets;

/**
 * Bound by the app: values() of its change subject enum, in declaration order.
 */
public interface ChangeSubjectProvider {
    Enum[] getEnumValues();
}
