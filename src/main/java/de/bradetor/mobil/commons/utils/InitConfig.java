package de.bradetor.mobil.commons.utils;

import android.content.Intent;

import de.bradetor.mobil.commons.sync.test.DebugAutoLogin;

import java.util.List;

/**
 * Set by the app to configure start-up, validation and crash reporting.
 */
public interface InitConfig {

    /**
     * Should the given account info be validated with the Android Accounts?
     */
    boolean shouldValidate();

    /**
     * Key of the user id in a config file. Implementations may use another key.
     */
    default String getUserIdProperty() {
        return "monteur";
    }

    /**
     * Builds the main intent stack for the whole application.
     */
    List<Intent> buildMainIntentStackBlocking();

    String getCrashServerUrl();

    String getCrashUserId();

    DebugAutoLogin getDebugAutoLogin();

    Intent getInitSyncIntent();
}
