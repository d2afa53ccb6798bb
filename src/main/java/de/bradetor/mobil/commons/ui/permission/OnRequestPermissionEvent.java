/*
 * Event carrying the permissions still missing; the array is kept as given.
 */
package de.bradetor.mobil.commons.ui.permission;

public class OnRequestPermissionEvent {
    public final String[] missingPermissions;

    public OnRequestPermissionEvent(String[] missingPermissions) {
        this.missingPermissions = missingPermissions;
    }
}
