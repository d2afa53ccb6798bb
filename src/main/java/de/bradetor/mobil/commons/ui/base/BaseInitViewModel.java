/*
 * Shared view model for the init screens that decides the next setup step and checks the server's
 * certificate. initFork tests the conditions in a fixed order and posts the sticky event for the
 * first one not met, which BaseInitActivity turns into navigation. When every condition holds, the
 * main intent stack is built off the main thread and posted as AppInitializedEvent.
 * checkServerCertificate probes the configured server with a pinned HTTPS request and stores the
 * outcome in the settings.
 */
package de.bradetor.mobil.commons.ui.base;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import de.velvorio.ms.util.trampolin.viewmodels.TrampolinViewModel;
import de.bradetor.mobil.commons.ui.qr.GoToPermissionsEvent;
import de.bradetor.mobil.commons.utils.CertificateUtil;
import de.bradetor.mobil.commons.utils.InitConfig;
import de.bradetor.mobil.commons.utils.InitResources;
import de.bradetor.mobil.commons.utils.InitSettings;
import de.bradetor.mobil.commons.utils.PermissionUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.net.ssl.SSLHandshakeException;

import toothpick.Scope;

public class BaseInitViewModel extends TrampolinViewModel {

    @Inject public InitConfig config;
    @Inject public InitSettings settings;
    @Inject public InitResources resources;
    @Inject public PermissionUtil permissionUtil;

    public BaseInitViewModel(Scope scope) {
        super(scope);
    }

    /**
     * Order matters: EULA, permissions, account, server config, initial sync. For example, with
     * the EULA accepted, all permissions granted, an account present and no server config,
     * GoToInitQrEvent is posted and the later checks are not reached.
     */
    public void initFork() {
        if (!settings.isEulaAccepted()) {
            postStickyEvent(new GoToEulaEvent());
        } else if (!permissionUtil.hasAllPermissions()) {
            postStickyEvent(new GoToPermissionsEvent());
        } else if (shouldShowAccountActivity()) {
            postStickyEvent(new GoToChooseAccountEvent());
        } else if (!settings.hasServerConfig()) {
            postStickyEvent(new GoToInitQrEvent());
        } else if (!settings.isInitialized()) {
            postStickyEvent(new GoToInitSyncEvent(config.getInitSyncIntent()));
        } else {
            onAppInitialized();
        }
    }

    /**
     * Below Android 8.0 the account step is always skipped; above it, it is shown only when
     * validation is configured and no accounts are listed.
     */
    @SuppressLint("MissingPermission")
    private boolean shouldShowAccountActivity() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return false;
        }

        return config.shouldValidate() && AccountManager.get(getApplication()).getAccounts().length == 0;
    }

    protected void onAppInitialized() {
        // Building the stack may block, so it runs in the background and its result is posted as a
        // sticky event for the screen to pick up.
        async(() -> {
            List<Intent> intents = config.buildMainIntentStackBlocking();
            postStickyEvent(new AppInitializedEvent(intents));
        });
    }

    /**
     * Stores true when a pinned HEAD request to the server succeeds, false on a non-2xx reply, an
     * SSL handshake failure or below Android 5.0, and null when no trust manager or host is
     * available or another I/O error occurs.
     */
    @WorkerThread
    protected void checkServerCertificate() {
        final CertificateUtil.CertificateTrustmanager trustmanager = CertificateUtil.getCertificateTrustmanager(getApplication());
        final String host = getHostName();

        Boolean certificateValid = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (trustmanager != null && host != null) {
                // The connection trusts only the given socket factory, needs the host's
                // certificate to match the SHA-256 pin, and accepts only the exact configured host
                // name.
                OkHttpClient client = new OkHttpClient.Builder()
                        .sslSocketFactory(trustmanager.socketFactory)
                        .certificatePinner(new CertificatePinner.Builder()
                                .add(host, trustmanager.sha256Pin)
                                .build())
                        .connectTimeout(2, TimeUnit.SECONDS) // SocketTimeoutException
                        .hostnameVerifier((hostname, session) -> host.equals(hostname))
                        .build();

                Request request = new Request.Builder()
                        .head()
                        .url("https://" + getHostName() + "/mobil?wsdl")
                        .build();

                try (Response response = client.newCall(request).execute()) {
                    // isSuccessful means a 2xx status, so a server that answers with an error
                    // status counts as not valid.
                    certificateValid = response.isSuccessful();
                } catch (IOException e) {
                    // Other I/O errors, e.g. timeouts, leave the result unknown
                    if (e instanceof SSLHandshakeException) {
                        certificateValid = false;
                    }
                }
            }
        } else {
            certificateValid = false;
        }

        // The result may be null, and it is stored so, to tell an unknown outcome apart from a
        // failed check.
        settings.setServerWithCertificate(certificateValid);
    }

    @Nullable
    private String getHostName() {
        try {
            URL url = new URL(settings.getServerUrl());
            return url.getHost();
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
