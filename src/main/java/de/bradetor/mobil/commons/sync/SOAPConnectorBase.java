/*
 * Sends SOAP 1.1 requests to one endpoint URL, returns the response body, and logs sync failures
 * with id-like request fields masked. The constructor pulls its collaborators from the application
 * scope. Only the first connector constructed may then install a certificate socket factory and
 * hostname verifier as process-wide HttpsURLConnection defaults, and only when settings report a
 * server certificate. query builds a fresh envelope and transport per call, lets subclasses adjust
 * both, and turns any failure into null. Sync tasks use query, logSyncError and logSyncException.
 */
package de.bradetor.mobil.commons.sync;

import android.app.Application;
import android.util.Log;

import de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization.PropertyInfo;
import de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization.SoapObject;
import de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization.SoapSerializationEnvelope;
import de.velvorio.external_jarjar_lib.ksoap.ksoap2.transport.EnhancedHttpTransportSE;
import de.velvorio.external_jarjar_lib.ksoap.xmlpull.v1.XmlPullParserException;
import de.velvorio.ms.util.trampolin.Trampolin;
import de.bradetor.mobil.commons.utils.CertificateUtil;
import de.bradetor.mobil.commons.utils.InitSettings;
import de.bradetor.mobil.commons.utils.PDSCrashManager;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import toothpick.Toothpick;

public class SOAPConnectorBase {

    protected static final int TIMEOUT = 120000;

    /**
     * Static and mutable, so it switches every connector at once: it enables transport dumps and
     * their logging, and makes query log failures instead of calling handleException.
     */
    public static boolean DEBUG_MODE_ENABLED = false;

    protected String url;
    public SoapServerConfig soapServerConfig;

    @Inject
    protected PDSCrashManager crashManager;
    @Inject
    protected InitSettings settings;
    @Inject
    protected PdsHostnameVerifier pdsHostnameVerifier;
    @Inject
    protected Application context;

    /**
     * Shared by all instances, so the SSL defaults are considered only once. It is set before the
     * certificate check, so if the setting is off for the first connector, later connectors leave
     * the defaults untouched as well.
     */
    private static boolean trusmanagerInitialized = false;

    public SOAPConnectorBase(String url, SoapServerConfig soapServerConfig) {
        // Must run first, because settings, context and pdsHostnameVerifier are read below.
        Toothpick.inject(this, Trampolin.getAppScope());

        this.url = url;
        this.soapServerConfig = soapServerConfig;

        if (!trusmanagerInitialized) {
            trusmanagerInitialized = true;
            // Without the shipped server certificate the platform's certificate and host checks
            // stay in place.
            if (Boolean.TRUE.equals(settings.isServerWithCertificate())) {
                CertificateTrustManager.initSSL(context, pdsHostnameVerifier);
            }
        }
    }

    /**
     * Called after the request is placed in the envelope and before the call. The debug flag is
     * set afterwards, so a value set here is overwritten.
     */
    protected void setupEnvelopeAndTransport(SoapSerializationEnvelope envelope, EnhancedHttpTransportSE transport) {
    }

    /**
     * Returns null when anything throws or when bodyIn is not a SoapObject; SingleSyncTask maps
     * null to its networkErrorDefault.
     */
    public SoapObject query(SoapObject request, String action) {
        try {
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.setOutputSoapObject(request);

            EnhancedHttpTransportSE androidHttpTransport = new EnhancedHttpTransportSE(url, TIMEOUT);

            setupEnvelopeAndTransport(envelope, androidHttpTransport);

            androidHttpTransport.debug = DEBUG_MODE_ENABLED;
            // The SOAPAction is the namespace, a slash, then the action; for example, namespace
            // "urn:x" and action "GetData" give "urn:x/GetData".
            androidHttpTransport.call(soapServerConfig.getSoapNamespace() + '/' + action, envelope);

            if (DEBUG_MODE_ENABLED) {
                Log.i("SOAPConnector", "query - requestDump: " + androidHttpTransport.requestDump);
                Log.i("SOAPConnector", "query - responseDump: " + androidHttpTransport.responseDump);
            }

            // Invalid characters do not fail the call: they are recorded as a breadcrumb and a
            // managed exception, and the body is still returned.
            if (androidHttpTransport.getInvalidCharReporter().hasLoggedErrors()) {
                crashManager.leaveBreadcrumb("Sync error in " + action + ": " + androidHttpTransport.getInvalidCharReporter().getMessage());
                crashManager.saveManagedException(new IOException("Managed xml error: has char 0 in message"));
            }

            if (envelope.bodyIn instanceof SoapObject) {
                return ((SoapObject) envelope.bodyIn);
            }
        }
        catch (Exception e) {
            // In debug mode the exception is only logged and handleException is skipped.
            if (DEBUG_MODE_ENABLED) {
                Log.e("SOAPConnector", "connection failed", e);
            } else {
                handleException(e);
            }
        }
        return null;
    }

    /**
     * Overridable; the base ignores the exception.
     */
    public void handleException(Exception e) {

    }

    protected boolean isServerOrIOException(Exception e) {
        return e instanceof IOException ||
                // the server returned an html page instead of a soap message
                (e instanceof XmlPullParserException && e.getMessage().contains("position:START_TAG <html>"));
    }

    /**
     * Expects the request's property at index 1 to be a SoapObject. Each direct property of it
     * whose name ends in "id", ignoring case, is masked only while logging and then restored, so
     * the caller's request looks unchanged afterwards. For example, with UserId, Name and Guid,
     * both UserId and Guid are masked.
     */
    public final void logSyncError(String errorMessage, SoapObject request, SoapObject response) {
        try {
            // mask id properties while the request is logged, then restore them
            SoapObject anonymizedRequest = (SoapObject) request.getProperty(1);
            HashMap<Integer, Object> anonymizedMap = new HashMap<>();
            PropertyInfo propertyInfo = new PropertyInfo();
            for (int i = 0; i < anonymizedRequest.getPropertyCount(); ++i) {
                // getPropertyInfo refills the one shared PropertyInfo for each index.
                anonymizedRequest.getPropertyInfo(i, propertyInfo);
                if (propertyInfo.getName().toLowerCase().endsWith("id")) {
                    anonymizedMap.put(i, anonymizedRequest.getProperty(i));
                    anonymizedRequest.setProperty(i, "**********");
                }
            }

            logSyncErrorCleaned(errorMessage, request, response);

            // Puts each original value back at the index it was taken from.
            for (Map.Entry<Integer, Object> entry : anonymizedMap.entrySet()) {
                anonymizedRequest.setProperty(entry.getKey(), entry.getValue());
            }
        }
        catch (Exception ignored) {
            // Any failure, such as a null request or fewer than two properties, still logs the
            // message and response, with the request shown as null.
            logSyncErrorCleaned(errorMessage, null, response);
        }
    }

    public void logSyncException(String errorMessage, Exception exception) {
        Log.e("SyncTask", String.format("Sync Error, description: %s", errorMessage), exception);
    }

    /**
     * Overridable sink that receives the masked request; the base writes three error-level log
     * lines.
     */
    protected void logSyncErrorCleaned(String errorMessage, SoapObject request, SoapObject response) {
        Log.e("SyncTask", String.format("Sync Error, description: %s", errorMessage));
        Log.e("SyncTask", String.format("Sync Error, request: %s", request));
        Log.e("SyncTask", String.format("Sync Error, response: %s", response));
    }

    private static class CertificateTrustManager {
        /**
         * Keeps the platform defaults when there is no certificate trust manager or no host could
         * be read from the server URL. Otherwise, every later HttpsURLConnection in the process
         * uses the new socket factory and hostname verifier.
         */
        static void initSSL(Application context, PdsHostnameVerifier hostnameVerifier) {
            CertificateUtil.CertificateTrustmanager trustmanager = CertificateUtil.getCertificateTrustmanager(context);
            if (trustmanager == null || hostnameVerifier.getHostname() == null) {
                Log.w("SOAPConnector", "certificate trust manager unavailable, keeping default SSL settings");
            }
            else {
                HttpsURLConnection.setDefaultSSLSocketFactory(trustmanager.socketFactory);
                HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
                if (DEBUG_MODE_ENABLED) Log.i("SOAPConnector", "initialized CertificateTrustManager");
            }
        }
    }

    private static class FakeX509TrustManager implements X509TrustManager {
        private final static X509Certificate[] _AcceptedIssuers = new X509Certificate[]{};
        private static TrustManager[] trustManagers;

        static void allowAllSSL(PdsHostnameVerifier hostnameVerifier) {

            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

            if (trustManagers == null) trustManagers = new TrustManager[]{new FakeX509TrustManager()};

            try {
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, trustManagers, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            if (DEBUG_MODE_ENABLED) Log.i("SOAPConnector", "initialized FakeTrustmanager");

        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return _AcceptedIssuers;
        }

        @SuppressWarnings("unused")
        public boolean isClientTrusted(X509Certificate[] cert) {
            return true;
        }

        @SuppressWarnings("unused")
        public boolean isServerTrusted(X509Certificate[] cert) {
            return true;
        }
    }
}
