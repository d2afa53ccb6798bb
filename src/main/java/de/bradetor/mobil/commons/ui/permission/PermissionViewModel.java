/*
 * Works out which permissions are missing and tells the activity what to do, using events rather
 * than direct calls. When everything is granted it posts OnAllPermissionsGrantedEvent. Otherwise
 * it republishes the list of hints the activity shows, and a click posts a request for every
 * missing permission. The launch flag PROCEED_WITH_INITFORK is kept only for the activity to read.
 */
package de.bradetor.mobil.commons.ui.permission;

import android.view.View;

import androidx.databinding.ObservableField;

import de.velvorio.ms.util.trampolin.args.BundledBoolean;
import de.bradetor.mobil.commons.ui.base.BaseInitViewModel;
import de.bradetor.mobil.commons.utils.PermissionHint;
import de.bradetor.mobil.commons.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import toothpick.Scope;

public class PermissionViewModel extends BaseInitViewModel {

    @Inject
    PermissionUtil permissionUtil;
    /**
     * It starts as an empty list, so the adapter never receives null before the first check.
     */
    public ObservableField<List<PermissionHint>> permissionHints = new ObservableField<>(Collections.<PermissionHint>emptyList());
    private final boolean shouldProceedWithInitFork;

    public PermissionViewModel(Scope scope, @BundledBoolean(key = "PROCEED_WITH_INITFORK") boolean proceedWithInitFork) {
        super(scope);
        this.shouldProceedWithInitFork = proceedWithInitFork;

        // The constructor already fills the list or posts the all-granted event, before the
        // activity's first onResume check.
        checkPermissions();
    }

    public void checkPermissions() {
        if (permissionUtil.hasAllPermissions()) {
            postEvent(new OnAllPermissionsGrantedEvent());
        } else {
            updatePermissionList();
        }
    }

    private void updatePermissionList() {
        List<PermissionHint> permissionHintList = new ArrayList<>();
        for (String permission : permissionUtil.getMissingPermissions()) {
            PermissionHint permissionHint = permissionUtil.getPermissionHint(permission);
            // Hints marked unknown are left out of the visible list, but requestPermissions still
            // asks for those permissions too.
            if (!permissionHint.isUnknownPermission())
                permissionHintList.add(permissionHint);
        }
        permissionHints.set(permissionHintList);
    }

    /**
     * The View argument is ignored. The missing permissions are read again at click time, so the
     * request matches the current state.
     */
    public void requestPermissions(View view) {
        postEvent(new OnRequestPermissionEvent(permissionUtil.getMissingPermissions()));
    }

    public boolean shouldProceedWithInitFork() {
        return shouldProceedWithInitFork;
    }
}
