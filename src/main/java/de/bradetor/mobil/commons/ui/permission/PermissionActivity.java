/*
 * Shows the permissions the app still lacks and drives the runtime request for them. The view
 * model does the checking and posts events. This activity answers a request event by opening the
 * system permission dialog. It answers the all-granted event by continuing with initFork or by
 * finishing, as the launch flag decides.
 */
package de.bradetor.mobil.commons.ui.permission;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import de.velvorio.ms.util.trampolin.args.IntentBuilder;
import de.bradetor.mobil.commons.R;
import de.bradetor.mobil.commons.databinding.ActivityPermissionBinding;
import de.bradetor.mobil.commons.ui.base.BaseInitActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PermissionActivity extends BaseInitActivity<ActivityPermissionBinding, PermissionViewModel> {

    /**
     * Request code that tags this activity's permission request.
     */
    private static final int PERMISSION_REQUEST = 1235;

    public static Intent newIntent() {
        return new IntentBuilder(PermissionActivity.class).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter shares the view model's observable hint list, so later updates from
        // checkPermissions redraw the rows.
        binding.permissionList.setAdapter(new PermissionAdapter(getViewModel(), getViewModel().permissionHints, R.layout.item_permission));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_permission;
    }

    @Override
    protected Class<PermissionViewModel> getClassOfViewModel() {
        return PermissionViewModel.class;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs again on every resume, so coming back from the system dialog or from
        // settings refreshes the list or posts the all-granted event.
        getViewModel().checkPermissions();
    }

    @Override
    public void onBackPressed() {
        // Back closes this activity and every one below it in the task, instead of returning to
        // the previous screen.
        finishAffinity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestPermissionEvent(OnRequestPermissionEvent event) {
        ActivityCompat.requestPermissions(this, event.missingPermissions, PERMISSION_REQUEST);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAllPermissionsGrantedEvent(OnAllPermissionsGrantedEvent event) {
        if (getViewModel().shouldProceedWithInitFork()) {
            getViewModel().initFork();
        } else {
            finish();
        }
    }


}
