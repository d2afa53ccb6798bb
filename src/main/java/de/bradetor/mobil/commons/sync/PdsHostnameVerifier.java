package de.bradetor.mobil.commons.sync;

import okhttp3.internal.tls.OkHostnameVerifier;
import de.bradetor.mobil.commons.utils.InitSettings;
import de.bradetor.mobil.commons.utils.PDSCrashManager;

import java.net.MalformedURLException;
import java.net.URL;

import javax.inject.Inject;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Hostname verifier based on the OkHttp verifier.
 * <p>
 * If the default verification fails, the configured server host is still accepted.
 * Without a configured host only the default verification applies.
 */
public class PdsHostnameVerifier implements HostnameVerifier {
    private final String hostname;
    private final PDSCrashManager crashManager;
    private final OkHostnameVerifier okHostnameVerifier = OkHostnameVerifier.INSTANCE;

    @Inject
    public PdsHostnameVerifier(PDSCrashManager crashManager, InitSettings initSettings) {
        this.crashManager = crashManager;

        String temp;
        try {
            temp = new URL(initSettings.getServerUrl()).getHost();
        } catch (MalformedURLException e) {
            temp = null;
        }
        hostname = temp;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        if (okHostnameVerifier.verify(hostname, session)) {
            return true;
        }
        if (this.hostname == null) {
            return false;
        }
        return hostname.equals(this.hostname);
    }

    public String getHostname() {
        return hostname;
    }
}
