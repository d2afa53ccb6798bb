/*
 * Checks a server config in Java properties format, given as a string or a stream, and saves it
 * when it passes. Both public entry points parse into Properties and report unreadable input
 * through failure with their own message, then share one private check that requires three keys,
 * matches the id against device accounts, stores the values and reports the outcome.
 */
package de.bradetor.mobil.commons.utils;

import android.accounts.Account;
import android.util.Log;

import androidx.annotation.StringRes;

import de.bradetor.mobil.commons.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Properties;

import javax.inject.Inject;

/**
 * Validates a given config.
 */
public class PDSConfigValidator {

    private static final String URL = "url";
    private static final String DEVICE_ID = "id";
    private static final String USER_ID = "monteur";
    private final AccountProvider accountProvider;
    private final PermissionUtil permissionUtil;
    private final InitSettings settings;
    private final InitConfig config;
    private final PDSCrashManager crashManager;

    @Inject
    public PDSConfigValidator(InitSettings settings, InitConfig config, AccountProvider accountProvider, PermissionUtil permissionUtil, PDSCrashManager crashManager) {
        this.settings = settings;
        this.config = config;
        this.accountProvider = accountProvider;
        this.permissionUtil = permissionUtil;
        this.crashManager = crashManager;
    }

    public void validateConfig(String configString, ConfigValidatorCallback callback) {
        Properties properties = new Properties();
        try {
            properties.load(new StringReader(configString));
        } catch (NullPointerException | IOException | IllegalArgumentException exc) {
            Log.e(getClass().getSimpleName(), "validateConfig: ", exc);
            callback.failure(R.string.commons_config_qr_not_readable);
            return;
        }
        validateConfig(properties, callback);
    }

    public void validateConfig(InputStream file, ConfigValidatorCallback callback) {
        Properties properties = new Properties();
        try {
            // Properties.load does not close the stream, so the caller keeps ownership of it.
            properties.load(file);
        } catch (NullPointerException | IOException | IllegalArgumentException exc) {
            Log.e(getClass().getSimpleName(), "validateConfig: ", exc);
            callback.failure(R.string.commons_config_file_not_readable);
            return;
        }
        validateConfig(properties, callback);
    }

    private void validateConfig(Properties properties, ConfigValidatorCallback callback) throws SecurityException {
        // Missing keys fail before any account access; the user-id key name comes from InitConfig,
        // "monteur" by default.
        if (!properties.containsKey(URL) || !properties.containsKey(config.getUserIdProperty()) || !properties.containsKey(DEVICE_ID)) {
            callback.failure(R.string.commons_config_incorrect_config);
            return;
        }

        // The device id must match one of the device accounts, unless validation is disabled.
        if (permissionUtil.hasAccountPermission()) {
            // Account names and the id are lowercased before comparing, so an id "Device01"
            // matches an account "device01". The loop also runs when shouldValidate is false, but
            // its result is then ignored.
            Account[] accounts = accountProvider.getAccounts();
            String usernameOrDeviceId = (properties.getProperty(DEVICE_ID));
            String lcUsernameOrDeviceId = usernameOrDeviceId.toLowerCase();

            boolean validated = false;

            for (Account account : accounts) {
                if (account.name.toLowerCase().equals(lcUsernameOrDeviceId)) {
                    validated = true;
                    break;
                }
            }

            // Settings are written before updateCrashInfo and success, so the callback runs with
            // the new values stored. On mismatch nothing is saved and the id in its original case
            // goes to invalidRegId.
            if (!config.shouldValidate() || validated) {
                settings.setServerUrl(properties.getProperty(URL));
                settings.setUserId(properties.getProperty(config.getUserIdProperty()));
                settings.setDeviceId((properties.getProperty(DEVICE_ID)));
                crashManager.updateCrashInfo();
                callback.success();
            } else {
                callback.invalidRegId(usernameOrDeviceId);
            }
        } else {
            // Reached only when GET_ACCOUNTS is declared in the manifest but not granted, since
            // PermissionUtil treats an undeclared permission as granted.
            callback.missingAccountPermission();
        }
    }

    /**
     * Each validateConfig call that returns normally invokes exactly one of these methods.
     */
    public interface ConfigValidatorCallback {
        void success();

        void failure(@StringRes int errorStringtRes);

        void invalidRegId(String usernameOrDeviceId);

        void missingAccountPermission();
    }
}
