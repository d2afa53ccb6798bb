package de.bradetor.mobil.commons.utils;

import android.accounts.Account;

/**
 * The device accounts the app may be set up with.
 */
public interface AccountProvider {
    Account[] getAccounts();
}
