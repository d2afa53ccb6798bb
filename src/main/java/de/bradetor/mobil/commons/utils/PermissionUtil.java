/*
 * Answers which Android permissions the app needs and holds, and supplies display texts for each.
 * The constructor reads the permissions requested in the app's manifest once and keeps only those
 * beginning with "android.permission"; all later checks use that list. The single-permission
 * checks return true for a permission the manifest does not request, so they report only on
 * declared ones. getPermissionHint maps a permission name to its icon and texts and reports
 * unknown names to the crash manager.
 */
package de.bradetor.mobil.commons.utils;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import de.bradetor.mobil.commons.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

public class PermissionUtil {


    /**
     * Used only to record unknown permission names passed to getPermissionHint.
     */
    private final PDSCrashManager crashManager;

    /**
     * Filled by setRequiredPermissionsFromManifest: a mutable LinkedList of declared platform
     * permissions, or an immutable empty list when none could be read.
     */
    private List<String> requiredPermissions;
    /**
     * Holds the Application passed to the injected constructor, used for every permission check.
     */
    private Context context;

    @Inject
    public PermissionUtil(Application context, PDSCrashManager crashManager) {
        this.context = context;
        this.crashManager = crashManager;
        // Must run in the constructor, before any check reads requiredPermissions.
        setRequiredPermissionsFromManifest();
    }

    public boolean hasAllPermissions() {
        return getMissingPermissions().length == 0;
    }

    /**
     * Checks every declared permission in list order: with CAMERA and GET_ACCOUNTS declared and
     * only CAMERA granted, the result is ["android.permission.GET_ACCOUNTS"]. No declared
     * permissions yield an empty array.
     */
    public String[] getMissingPermissions() {
        List<String> missing = new ArrayList<>();

        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }

        return missing.toArray(new String[missing.size()]);
    }

    /**
     * An undeclared camera permission counts as granted; the other single-permission checks below
     * follow the same rule for their own permission.
     */
    public boolean hasCameraPermission() {
        if (requiredPermissions.contains(Manifest.permission.CAMERA)) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        }

        return true;
    }

    public boolean hasAccountPermission() {
        if (requiredPermissions.contains(Manifest.permission.GET_ACCOUNTS)) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;
        }

        return true;
    }

    public boolean hasPhoneStatePermission() {
        if (requiredPermissions.contains(Manifest.permission.READ_PHONE_STATE)) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        }

        return true;
    }

    public boolean hasStoragePermission() {
        if (requiredPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }

        return true;
    }

    public boolean hasCoarseLocationPermission() {
        if (requiredPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }

        return true;
    }

    public boolean hasFineLocationPermission() {
        if (requiredPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }

        return true;
    }

    /**
     * ACCESS_BACKGROUND_LOCATION is checked on its own; a granted fine or coarse location does not
     * make this return true.
     */
    public boolean hasBackgroundLocationPermission() {
        if (requiredPermissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }

        return true;
    }

    public boolean hasCalendarReadPermission() {
        if (requiredPermissions.contains(Manifest.permission.READ_CALENDAR)) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
        }

        return true;
    }

    /**
     * Tests only WRITE_CALENDAR; READ_CALENDAR is covered by hasCalendarReadPermission.
     */
    public boolean hasCalendarWriteReadPermission() {
        if (requiredPermissions.contains(Manifest.permission.WRITE_CALENDAR)) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * The permission must not be null: a switch on a null String throws NullPointerException.
     * Related permissions share an icon, for example all three location permissions use
     * commons_ic_mapview.
     */
    public PermissionHint getPermissionHint(String permission) {
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return new PermissionHint(R.drawable.commons_ic_database, R.string.commons_permission_write_external_storage_name, R.string.commons_permission_write_external_storage_hint);
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return new PermissionHint(R.drawable.commons_ic_database, R.string.commons_permission_read_external_storage_name, R.string.commons_permission_read_external_storage_hint);
            case Manifest.permission.ACCESS_MEDIA_LOCATION:
                return new PermissionHint(R.drawable.commons_ic_database, R.string.commons_permission_access_media_location_name, R.string.commons_permission_read_external_storage_hint);

            case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
                return new PermissionHint(R.drawable.commons_ic_mapview, R.string.commons_permission_access_background_location_name, R.string.commons_permission_access_background_location_hint);
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return new PermissionHint(R.drawable.commons_ic_mapview, R.string.commons_permission_access_coarse_location_name, R.string.commons_permission_access_coarse_location_hint);
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return new PermissionHint(R.drawable.commons_ic_mapview, R.string.commons_permission_access_fine_location_name, R.string.commons_permission_access_fine_location_hint);


            case Manifest.permission.READ_CALENDAR:
                return new PermissionHint(R.drawable.commons_ic_calendar, R.string.commons_permission_read_calendar_name, R.string.commons_permission_read_calendar_hint);
            case Manifest.permission.WRITE_CALENDAR:
                return new PermissionHint(R.drawable.commons_ic_calendar, R.string.commons_permission_write_calendar_name, R.string.commons_permission_write_calendar_hint);


            case Manifest.permission.GET_ACCOUNTS:
                return new PermissionHint(R.drawable.commons_ic_permission_contacts, R.string.commons_permission_accounts_name, R.string.commons_permission_accounts_hint);
            case Manifest.permission.READ_PHONE_STATE:
                return new PermissionHint(R.drawable.commons_ic_phone_access, R.string.commons_permission_phone_state_name, R.string.commons_permission_phone_state_hint);


            case Manifest.permission.CAMERA:
                return new PermissionHint(R.drawable.commons_ic_camera, R.string.commons_permission_camera_name, R.string.commons_permission_camera_hint);
            // Any other name is recorded as a SecurityException through the crash manager, a no-op
            // before it is registered, and the caller gets a hint with the unknown flag set
            // instead of an exception.
            default:
                crashManager.saveManagedException(new SecurityException(String.format("Unknown Permission requested. Please modify pds commons and add %s", permission)));
                return PermissionHint.unknownPermission();
        }
    }

    /**
     * Returns the internal list itself, so changes by a caller affect later checks; in the
     * empty-list case changes are rejected.
     */
    public List<String> getRequiredPermissions() {
        return requiredPermissions;
    }

    /**
     * Package-private; calling it again rebuilds the list from the manifest. A missing package,
     * which throws NameNotFoundException, leaves the list empty, so every single-permission check
     * then returns true and getMissingPermissions returns nothing.
     */
    void setRequiredPermissionsFromManifest() {
        String[] requiredPermissions = null;

        try {
            requiredPermissions = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (requiredPermissions == null) {
            this.requiredPermissions = Collections.emptyList();
        } else {
            // Copied into a LinkedList because the list from Arrays.asList does not support the
            // iterator removal done next.
            this.requiredPermissions = new LinkedList<>(Arrays.asList(requiredPermissions));
            removeNonNativePermissions();
        }
    }

    private void removeNonNativePermissions() {
        Iterator<String> iterator = requiredPermissions.iterator();
        while (iterator.hasNext()) {
            String permission = iterator.next();
            // Drops entries outside the android.permission namespace, such as custom permissions
            // of apps or libraries, so they are never checked or reported missing.
            if (!permission.startsWith("android.permission")) {
                iterator.remove();
            }
        }
    }
}
