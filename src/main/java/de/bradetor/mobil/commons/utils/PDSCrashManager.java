/*
 * Reports crash context to Crashlytics through Fabric. register must run first: every other method
 * returns at once while Fabric is uninitialized, so earlier calls are silently dropped.
 */
package de.bradetor.mobil.commons.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PDSCrashManager {

    private final InitConfig initConfig;

    @Inject
    public PDSCrashManager(InitConfig initConfig) {
        this.initConfig = initConfig;
    }

    public void register(Context ctx) {
        Fabric.with(ctx, new Crashlytics());
        updateCrashInfo();
    }

    /**
     * Package-private so PDSConfigValidator can refresh the keys after saving a new config. Empty
     * or null values are sent as "n/a", and the user id is sent only as its Sha1.sha1Hash value.
     */
    void updateCrashInfo() {
        if(!Fabric.isInitialized()){
            return;
        }
        String serverUrl = (initConfig == null) ? "" : initConfig.getCrashServerUrl();
        String userName = (initConfig == null) ? "" : initConfig.getCrashUserId();
        Crashlytics.setString("Server-URL", TextUtils.isEmpty(serverUrl)?"n/a":serverUrl);
        Crashlytics.setString("Benutzer", TextUtils.isEmpty(userName)?"n/a":Sha1.sha1Hash(userName));
    }

    public void leaveBreadcrumb(String breadcrumbText) {
        if(!Fabric.isInitialized()){
            return;
        }
        Crashlytics.log(breadcrumbText);
    }

    public void saveManagedException(@Nullable Throwable t) {
        if(!Fabric.isInitialized()){
            return;
        }
        Crashlytics.logException(t);
    }
}
