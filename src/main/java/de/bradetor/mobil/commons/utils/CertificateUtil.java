/*
 * Builds TLS settings from the certificate bundled as an asset: a socket factory whose trust store
 * holds only that certificate, plus the OkHttp pin string of the same certificate, returned
 * together.
 */
package de.bradetor.mobil.commons.utils;

import android.content.Context;

import androidx.annotation.Nullable;

import okhttp3.CertificatePinner;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The server certificate shipped with the app (asset server.crt, X.509): a socket factory that
 * trusts only it, and its OkHttp pin.
 */
public class CertificateUtil {

    /**
     * Pairs the socket factory with the pin of the same certificate, so callers set up both from
     * one read.
     */
    public static class CertificateTrustmanager {
        public final SSLSocketFactory socketFactory;
        public final String sha256Pin;

        CertificateTrustmanager(SSLSocketFactory socketFactory, String sha256Pin) {
            this.socketFactory = socketFactory;
            this.sha256Pin = sha256Pin;
        }
    }

    /**
     * Null when the app ships no certificate or it cannot be read.
     */
    @Nullable
    public static CertificateTrustmanager getCertificateTrustmanager(Context context) {
        // try-with-resources closes the asset stream on every path, failures included.
        try (InputStream in = context.getAssets().open("server.crt")) {
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty store, so the single entry added next is the only
            // trusted certificate.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("server", certificate);
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers send no client certificate; a null random uses the default source.
            sslContext.init(null, factory.getTrustManagers(), null);
            return new CertificateTrustmanager(sslContext.getSocketFactory(), CertificatePinner.pin(certificate));
        } catch (IOException | GeneralSecurityException e) {
            // A missing asset raises IOException and a malformed certificate a
            // CertificateException; both end in null.
            return null;
        }
    }
}
