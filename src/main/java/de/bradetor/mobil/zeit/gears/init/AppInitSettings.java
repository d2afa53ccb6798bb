/*
 * Adapts the app's Settings to the InitSettings interface used by shared init code. Each getter
 * and setter forwards directly to Settings, so a value written here is immediately what Settings
 * returns and the reverse. hasServerConfig is the only method that combines values. The
 * certificate flag passes through as a nullable Boolean.
 */
package de.bradetor.mobil.zeit.gears.init;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import de.bradetor.mobil.commons.utils.InitSettings;
import de.bradetor.mobil.zeit.util.Settings;

import javax.inject.Inject;

public class AppInitSettings implements InitSettings {
    private final Settings settings;

    @Inject
    public AppInitSettings(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void setEulaAccepted(boolean eulaAccepted) {
        settings.setEulaAccepted(eulaAccepted);
    }

    @Override
    public boolean isEulaAccepted() {
        return settings.isEulaAccepted();
    }

    @Override
    public void setServerUrl(String serverUrl) {
        settings.setServerUrl(serverUrl);
    }

    @Override
    public String getServerUrl() {
        return settings.getServerUrl();
    }

    @Override
    public void setDeviceId(String deviceId) {
        settings.setDeviceId(deviceId);
    }

    @Override
    public String getDeviceId() {
        return settings.getDeviceId();
    }

    @Override
    public void setUserId(String userId) {
        settings.setUserId(userId);
    }

    @Override
    public String getUserId() {
        return settings.getUserId();
    }

    @Override
    public void setInitialized(boolean initialized) {
        settings.setInitialized(initialized);
    }

    @Override
    public boolean isInitialized() {
        return settings.isInitialized();
    }

    @Override
    public boolean hasServerConfig() {
        // Returns true only when both values are non-null and non-empty, because TextUtils.isEmpty
        // treats null as empty. For example, a URL that is set with an empty device id gives
        // false.
        return !TextUtils.isEmpty(settings.getServerUrl()) && !TextUtils.isEmpty(settings.getDeviceId());
    }

    @Nullable
    @Override
    public Boolean isServerWithCertificate() {
        // May return null, so callers must handle three states, not just true and false.
        return settings.isServerWithCertificate();
    }

    @Override
    public void setServerWithCertificate(Boolean serverWithCertificate) {
        // Null is passed through as is, so callers can store the unset state again.
        settings.setServerWithCertificate(serverWithCertificate);
    }
}
