/*
 * Handles the account picker: it asks the activity to open the chooser, then checks the returned
 * result and continues the shared init sequence.
 */
package de.bradetor.mobil.commons.ui.account;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.Nullable;

import de.bradetor.mobil.commons.R;
import de.bradetor.mobil.commons.ui.base.BaseInitViewModel;

import toothpick.Scope;

public class AccountViewModel extends BaseInitViewModel {

    public AccountViewModel(Scope scope) {
        super(scope);
    }

    public void showAccountPicker() {
        postEvent(new ShowAccountPickerEvent());
    }

    @SuppressLint("MissingPermission")
    public void checkResult(@Nullable Intent data) {
        // No account name in the result means the user cancelled or picked nothing; a toast is
        // shown and the flow stops here.
        if (data == null || !data.hasExtra(AccountManager.KEY_ACCOUNT_NAME)) {
            Toast.makeText(getApplication(), R.string.toast_no_account_picked, Toast.LENGTH_SHORT).show();
            return;
        }

        // The result alone is not enough: if the AccountManager still lists no accounts, the same
        // toast is shown.
        if (AccountManager.get(getApplication()).getAccounts().length == 0) {
            Toast.makeText(getApplication(), R.string.toast_no_account_picked, Toast.LENGTH_SHORT).show();
            return;
        }

        // Runs the init sequence again, which now gets past the account step because accounts are
        // listed.
        initFork();
    }
}
