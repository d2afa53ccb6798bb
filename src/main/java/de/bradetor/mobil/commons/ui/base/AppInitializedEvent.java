/*
 * Sticky event carrying the intents that make up the app's main back stack once initialization is
 * complete.
 */
package de.bradetor.mobil.commons.ui.base;

import android.content.Intent;

import androidx.annotation.NonNull;

import java.util.List;

public class AppInitializedEvent {
    public final @NonNull List<Intent> intents;

    public AppInitializedEvent(@NonNull List<Intent> intents) {
        this.intents = intents;
    }
}
