/*
 * Holds the app's setup state: initialized and EULA flags, server URL, user id, device id and a
 * nullable certificate flag, so callers must handle null as well as true and false.
 */
package de.bradetor.mobil.commons.utils;

import androidx.annotation.Nullable;

import org.joda.time.DateTime;

public interface InitSettings {
    boolean isInitialized();

    boolean isEulaAccepted();

    boolean hasServerConfig();

    void setInitialized(boolean isInitialized);

    void setEulaAccepted(boolean isAccepted);

    void setServerUrl(String serverUrl);

    void setUserId(String userId);

    void setDeviceId(String deviceId);

    String getDeviceId();

    String getServerUrl();

    String getUserId();

    /**
     * @return - server with certificate - check
     */
    @Nullable
    Boolean isServerWithCertificate();

    void setServerWithCertificate(Boolean serverWithCertificate);

    /**
     * The defaults drop the date and return null, so implementations must override both to track
     * it.
     */
    default void setWarningShownLast(DateTime date) {

    }

    @Nullable
    default DateTime getWarningShownLast() {
        return null;
    }

}
