/*
 * Shows the licence agreement screen, using layout activity_eula and an EulaViewModel through
 * BaseInitActivity. It waits on the main thread for an OnEulaReadEvent. Acceptance continues with
 * the view model's initFork, and rejection closes the screen.
 */
package de.bradetor.mobil.commons.ui.eula;

import android.content.Intent;

import de.velvorio.ms.util.trampolin.args.IntentBuilder;
import de.bradetor.mobil.commons.R;
import de.bradetor.mobil.commons.databinding.ActivityEulaBinding;
import de.bradetor.mobil.commons.ui.base.BaseInitActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EulaActivity extends BaseInitActivity<ActivityEulaBinding, EulaViewModel> {

    public static Intent newIntent() {
        return new IntentBuilder(EulaActivity.class).build();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_eula;
    }

    @Override
    protected Class<EulaViewModel> getClassOfViewModel() {
        return EulaViewModel.class;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEulaRead(OnEulaReadEvent event) {
        if (event.accepted) {
            getViewModel().initFork();
        } else {
            finish();
        }
    }
}
