/*
 * Gives the shared init flow this app's values: an intent for the report overview, an intent for
 * the initialization screen, crash-reporting identifiers read from Settings, a debug auto-login
 * with nothing set, and a flag that turns validation on.
 */
package de.bradetor.mobil.zeit.gears.init;

import android.content.Intent;

import de.velvorio.ms.util.trampolin.Trampolin;
import de.bradetor.mobil.commons.sync.test.DebugAutoLogin;
import de.bradetor.mobil.commons.utils.InitConfig;
import de.bradetor.mobil.zeit.ui.initialization.InitActivity;
import de.bradetor.mobil.zeit.ui.reports.ReportOverviewActivity;
import de.bradetor.mobil.zeit.util.Settings;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class AppInitConfig implements InitConfig {
    private final Settings settings;

    @Inject
    public AppInitConfig(Settings settings) {
        this.settings = settings;
    }

    @Override
    public List<Intent> buildMainIntentStackBlocking() {
        Intent intentMain = new Intent();
        // The activity is addressed by application id and canonical class name, so no Context is
        // needed. The returned list holds exactly this one intent and cannot be modified.
        intentMain.setClassName(Trampolin.getApplicationId(), ReportOverviewActivity.class.getCanonicalName());
        return Collections.singletonList(intentMain);
    }

    @Override
    public Intent getInitSyncIntent() {
        Intent initIntent = new Intent();
        initIntent.setClassName(Trampolin.getApplicationId(), InitActivity.class.getCanonicalName());
        return initIntent;
    }

    @Override
    public String getCrashServerUrl() {
        // Crash reports go to the same server URL that Settings stores for the app.
        return settings.getServerUrl();
    }

    @Override
    public String getCrashUserId() {
        // The crash user is identified by the device id, not by a user id.
        return settings.getDeviceId();
    }

    @Override
    public DebugAutoLogin getDebugAutoLogin() {
        // DebugAutoLoginBuilder sets no fields, so the result is the builder's defaults.
        return DebugAutoLoginBuilder.build();
    }

    @Override
    public boolean shouldValidate() {
        return true;
    }
}
