/*
 * The activity starts and stops camera reading, each read text goes once to the validator on a
 * background task, and its callbacks either go on with the setup or show an error. validating
 * blocks new reads, cameraReading records whether the camera runs, and shutterVisible is derived
 * from both. A built-in scanner keeps the camera off entirely.
 */
package de.bradetor.mobil.commons.ui.qr;

import android.view.View;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import de.bradetor.mobil.commons.R;
import de.bradetor.mobil.commons.sync.test.DebugAutoLogin;
import de.bradetor.mobil.commons.ui.base.BaseInitViewModel;
import de.bradetor.mobil.commons.ui.qr.blitzdings.BlitzdingsConnector;
import de.bradetor.mobil.commons.utils.PDSConfigValidator;

import javax.inject.Inject;

import toothpick.Scope;

/**
 * Reads the server config from a QR code, validates and stores it, checks the server certificate
 * and goes on with the setup.
 */
public class InitQrViewModel extends BaseInitViewModel implements QrCameraScanner.Listener, PDSConfigValidator.ConfigValidatorCallback {

    @Inject PDSConfigValidator validator;
    @Inject BlitzdingsConnector blitzdingsConnector;

    public final ObservableBoolean hasScanner = new ObservableBoolean();
    public final ObservableBoolean validating = new ObservableBoolean();
    /**
     * Closed while the camera is not reading.
     */
    public final ObservableBoolean shutterVisible = new ObservableBoolean(true);
    public final ObservableField<String> errorText = new ObservableField<>();

    /**
     * Read in showError, which can run on another thread than the one calling start and
     * stopScanning.
     */
    private volatile boolean cameraReading;

    public InitQrViewModel(Scope scope) {
        super(scope);
        hasScanner.set(blitzdingsConnector.hasScanner());
    }

    public void startScanning() {
        if (!hasScanner.get()) {
            QrCameraScanner.start(this);
            cameraReading = true;
            // Example: resumed during a check, validating is true, so the shutter stays closed
            // until showError opens it.
            shutterVisible.set(validating.get());
        }
    }

    public void stopScanning() {
        QrCameraScanner.stop(this);
        cameraReading = false;
        shutterVisible.set(true);
    }

    /**
     * Texts read while one is being validated are dropped.
     */
    @Override
    public synchronized void onQrCodeRead(String text) {
        // With synchronized, a second read during a check returns at once; only showError clears
        // the flag.
        if (validating.get()) {
            return;
        }
        validating.set(true);
        shutterVisible.set(true);
        errorText.set(null);
        async(() -> validator.validateConfig(text, this));
    }

    public void openDebugLoginDialog(View view) {
        DebugAutoLogin debugAutoLogin = config.getDebugAutoLogin();
        // Without a debug config or stored logins the click does nothing; a picked login is
        // handled like a scanned text.
        if (debugAutoLogin != null && debugAutoLogin.hasLogins()) {
            debugAutoLogin.showDialog(view.getContext(), this::onQrCodeRead);
        }
    }

    /**
     * Runs on the validation thread, so the certificate check may go to the network.
     */
    @Override
    public void success() {
        checkServerCertificate();
        initFork();
    }

    @Override
    public void failure(int errorStringtRes) {
        showError(getApplication().getString(errorStringtRes));
    }

    @Override
    public void invalidRegId(String usernameOrDeviceId) {
        showError(getApplication().getString(R.string.commons_config_invalid_reg_id, usernameOrDeviceId));
    }

    @Override
    public void missingAccountPermission() {
        showError(getApplication().getString(R.string.commons_config_missing_account_permission));
    }

    /**
     * Ends a failed check so the next text is taken again; the shutter opens only while the camera
     * still reads.
     */
    private void showError(String text) {
        errorText.set(text);
        validating.set(false);
        shutterVisible.set(!cameraReading);
    }
}
