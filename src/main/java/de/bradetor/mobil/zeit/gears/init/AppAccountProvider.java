/*
 * Supplies the device's accounts to shared code by reading them once from AccountManager when the
 * object is constructed.
 */
package de.bradetor.mobil.zeit.gears.init;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import de.bradetor.mobil.commons.utils.AccountProvider;

import javax.inject.Inject;

class AppAccountProvider implements AccountProvider {
    private final Account[] accounts;

    @Inject
    public AppAccountProvider(Application application) {
        // The array is fetched only here, so later account changes are not seen by this instance.
        // When the device has no accounts, AccountManager gives an empty array.
        accounts = AccountManager.get(application).getAccounts();
    }

    @Override
    public Account[] getAccounts() {
        return accounts;
    }
}
