/*
 * Sticky event that carries the app-specific intent for the initial sync screen.
 */
package de.bradetor.mobil.commons.ui.base;

import android.content.Intent;

import androidx.annotation.NonNull;

public class GoToInitSyncEvent {
    @NonNull public Intent intent;

    public GoToInitSyncEvent(@NonNull Intent intent) {
        this.intent = intent;
    }
}
