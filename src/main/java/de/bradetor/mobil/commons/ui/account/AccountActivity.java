/*
 * Screen that asks the user to pick a device account. The view model's ShowAccountPickerEvent
 * opens the system chooser, and the chosen result is passed back to the view model, which decides
 * whether the init flow may go on.
 */
package de.bradetor.mobil.commons.ui.account;

import android.accounts.AccountManager;
import android.content.Intent;

import de.velvorio.ms.util.trampolin.args.IntentBuilder;
import de.bradetor.mobil.commons.R;
import de.bradetor.mobil.commons.databinding.ActivityAccountBinding;
import de.bradetor.mobil.commons.ui.base.BaseInitActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountActivity extends BaseInitActivity<ActivityAccountBinding, AccountViewModel> {
    /**
     * Request code that ties the chooser's result to this screen in onActivityResult.
     */
    public static final int REQUEST_ACCOUNT = 100;

    public static Intent newIntent() {
        return new IntentBuilder(AccountActivity.class).build();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showAccountPicker(ShowAccountPickerEvent event) {
        // With no preselected account and no type filters, the chooser offers accounts of any
        // type.
        startActivityForResult(
                AccountManager.newChooseAccountIntent(null, null, null, false, null, null, null, null),
                REQUEST_ACCOUNT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ACCOUNT) {
            // The data is forwarded whatever the result code, so a cancelled chooser, which may
            // give null data, is handled in checkResult.
            getViewModel().checkResult(data);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_account;
    }

    @Override
    protected Class<AccountViewModel> getClassOfViewModel() {
        return AccountViewModel.class;
    }
}
