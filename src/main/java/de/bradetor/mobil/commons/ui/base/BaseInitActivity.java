/*
 * Base for the init screens. It reacts to the sticky navigation events posted by
 * BaseInitViewModel.initFork and its subclasses, opening the screen for the next missing setup
 * step. Each handler removes the event, starts the target and finishes the current screen.
 */
package de.bradetor.mobil.commons.ui.base;

import android.app.TaskStackBuilder;
import android.content.Intent;

import androidx.databinding.ViewDataBinding;

import de.velvorio.ms.util.trampolin.TrampolinActivity;
import de.velvorio.ms.util.trampolin.args.IntentBuilder;
import de.velvorio.ms.util.trampolin.lifecycle.LifecycleEventBus;
import de.velvorio.ms.util.trampolin.viewmodels.TrampolinViewModel;
import de.bradetor.mobil.commons.ui.account.AccountActivity;
import de.bradetor.mobil.commons.ui.eula.EulaActivity;
import de.bradetor.mobil.commons.ui.permission.PermissionActivity;
import de.bradetor.mobil.commons.ui.qr.GoToPermissionsEvent;
import de.bradetor.mobil.commons.ui.qr.InitQrActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseInitActivity<BINDING extends ViewDataBinding, VM extends TrampolinViewModel>
        extends TrampolinActivity<BINDING, VM> {

    /**
     * Events are sticky so one posted before this screen subscribes, or while it is stopped, is
     * still delivered when it subscribes at start.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void startEulaActivity(GoToEulaEvent event) {
        // The sticky event is removed first; otherwise the next init screen, which subscribes to
        // the same events, would receive it again and navigate once more.
        EventBus.getDefault().removeStickyEvent(event);
        startActivity(EulaActivity.newIntent());
        // Finishing drops the current init screen, so Back does not return to a step that has been
        // passed.
        finish();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void startPermissionsActivity(GoToPermissionsEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // The flag tells the permission screen to re-enter the init sequence once permissions are
        // granted.
        startActivity(new IntentBuilder(PermissionActivity.class)
                .with("PROCEED_WITH_INITFORK", true)
                .build());
        finish();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void startInitQrActivity(GoToInitQrEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        startActivity(InitQrActivity.newIntent());
        finish();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void startChooseAccountActivity(GoToChooseAccountEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        startActivity(AccountActivity.newIntent());
        finish();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void startInitSyncActivity(GoToInitSyncEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // The target intent comes from the event, so each app supplies its own init-sync screen.
        startActivity(event.intent);
        finish();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void startMainActivity(AppInitializedEvent event) {
        EventBus.getDefault().removeStickyEvent(event);

        // The first intent becomes the bottom of the new back stack.
        TaskStackBuilder builder = TaskStackBuilder.create(this);
        for (Intent intent : event.intents) {
            builder.addNextIntent(intent);
        }

        // All intents start together as one back stack, with the last intent shown on top.
        startActivities(builder.getIntents());
        finish();
    }

    @Override
    public LifecycleEventBus.LifecycleState registerEventBusOn() {
        return LifecycleEventBus.LifecycleState.OnStart;
    }
}
