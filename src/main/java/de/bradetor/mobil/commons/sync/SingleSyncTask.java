/*
 * Template for one SOAP round trip that yields a typed result. sync keeps the connector only for
 * the duration of the call. Within it, the task builds the request, queries the connector and
 * checks the configured error block. It then passes the server version and server time to their
 * receivers, and finally lets onResponse turn the body into the result. Each failure path logs
 * through the connector and returns a default: networkErrorDefault when there is no request or no
 * response, and failureDefault for server errors, handling errors and unexpected exceptions.
 */
package de.bradetor.mobil.commons.sync;

import android.content.Context;

import androidx.annotation.Nullable;

import de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization.PropertyInfo;
import de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization.SoapObject;
import de.bradetor.mobil.commons.network.version.Version;
import de.bradetor.mobil.commons.network.version.VersionManager;

import java.text.ParseException;
import java.util.Date;

public abstract class SingleSyncTask<ResultType> implements SyncTask<ResultType> {

    protected final ResultType failureDefault;
    protected SoapServerConfig soapServerConfig;
    protected Context context;
    /**
     * The three-argument constructor makes this equal to failureDefault.
     */
    protected final ResultType networkErrorDefault;

    /**
     * Non-null only while sync runs, so getConnector works only inside that call.
     */
    private SOAPConnectorBase connector;

    @SuppressWarnings("unused")
    protected SingleSyncTask(Context context, ResultType failureDefault, SoapServerConfig soapServerConfig) {
        this(context, failureDefault, failureDefault, soapServerConfig);
    }

    /**
     * emptyDefault is stored as networkErrorDefault.
     */
    protected SingleSyncTask(Context context, ResultType failureDefault, ResultType emptyDefault, SoapServerConfig soapServerConfig) {
        this.context = context;
        this.failureDefault = failureDefault;
        this.networkErrorDefault = emptyDefault;
        this.soapServerConfig = soapServerConfig;
    }

    protected interface ServerTimeCallback {
        void handleServerTime(final Date serverTime) throws ResponseHandlingFailedException;
    }

    /**
     * Null leaves the server time unread. It is read again on every sync, so one assignment
     * applies to all later calls.
     */
    protected ServerTimeCallback serverTimeCallback;

    /**
     * Receiver for the server time contained in a response.
     */
    public void setServerTimeCallback(ServerTimeCallback serverTimeCallback) {
        this.serverTimeCallback = serverTimeCallback;
    }

    public static class ResponseHandlingFailedException extends Exception {
        public ResponseHandlingFailedException() {
        }

        public ResponseHandlingFailedException(String message) {
            super(message);
        }

        public ResponseHandlingFailedException(String message, Throwable cause) {
            super(message, cause);
        }

        public ResponseHandlingFailedException(Throwable cause) { super(cause); }
    }

    public interface ForeachCallback { void each(final SoapObject obj) throws ResponseHandlingFailedException; }

    /**
     * Calls back for each direct property named exactly propName, in property order. Each match
     * must be a SoapObject, or the cast throws ClassCastException; when this happens under sync,
     * the result is failureDefault.
     */
    protected void foreach(SoapObject data, String propName, ForeachCallback callback) throws ResponseHandlingFailedException {
        PropertyInfo p = new PropertyInfo();
        for (int i = 0; i < data.getPropertyCount(); i++) {
            data.getPropertyInfo(i, p);
            if (propName.equals(p.getName()))
                callback.each((SoapObject) data.getProperty(i));
        }
    }

    public abstract SoapObject buildRequest();

    protected abstract String getAction();

    public abstract ResultType onResponse(final SoapObject result) throws ResponseHandlingFailedException;

    /**
     * Used when buildRequest returns null; no query is sent in that case.
     */
    protected ResultType handleEmptyRequest() {
        return networkErrorDefault;
    }

    protected SOAPConnectorBase getConnector() {
        if (connector != null) {
            return connector;
        }
        else {
            throw new IllegalStateException("getConnector can only be used in syncWithConnector and its internal calls");
        }
    }

    /**
     * Returning true treats a non-zero code as success and continues to response handling.
     */
    protected boolean shouldErrorBeIgnored(final String errorCode, final String errorDescription) {
        return false;
    }

    @Override
    public ResultType sync(SOAPConnectorBase connector) {
        // Stored before any work so hooks can call getConnector, and cleared in finally even when
        // an exception is thrown.
        this.connector = connector;
        try {
            return syncWithConnector(connector);
        }
        catch (Exception e) {
            connector.logSyncException("Unbekannter Fehler von beim Ausführen von " + getAction(), e);
            return failureDefault;
        }
        finally {
            this.connector = null;
        }
    }

    private ResultType syncWithConnector(SOAPConnectorBase connector) {
        final SoapObject request = buildRequest();
        if (request == null) return handleEmptyRequest();

        final SoapObject response = connector.query(request, getAction());
        if (response == null) {
            connector.logSyncError("Unbekannter Fehler beim Ausführen von " + getAction(), request, response);
            return networkErrorDefault;
        }

        // The error block is read only when an error property name is configured and present in
        // the response. Any code other than exactly "0" is an error unless shouldErrorBeIgnored
        // accepts it. For example, code "17" with description "Timeout" appends ": Timeout
        // (Fehlercode: 17)".
        if (soapServerConfig.usesSoapError() && response.hasProperty(soapServerConfig.getSoapError())) {
            final SoapObject err = (SoapObject) response.getProperty(soapServerConfig.getSoapError());
            final String errorCode = err.getPropertySafelyAsString(soapServerConfig.getSoapErrorCode());
            final String errorDescription = err.getPropertySafelyAsString(soapServerConfig.getSoapErrorMessage());

            if (!"0".equals(errorCode) && !shouldErrorBeIgnored(errorCode, errorDescription)) {
                String errorMessage;
                if (errorDescription == null) {
                    errorMessage = "Ubekannter Fehler beim Ausführen von " + getAction();
                }
                else {
                    errorMessage = "Fehler beim Ausführen von " + getAction() + ": " + errorDescription;
                }
                if (errorCode != null) {
                    errorMessage += " (Fehlercode: " + errorCode + ")";
                }
                connector.logSyncError(errorMessage, request, response);
                return failureDefault;
            }
        }

        try {
            // Version and time are handled before onResponse, so an unparseable time or a failing
            // time callback skips onResponse and returns failureDefault.
            parseServerVersion(response);
            parseServerTime(response, serverTimeCallback);

            return onResponse(response);
        }
        catch (ResponseHandlingFailedException e) {
            connector.logSyncError("Verarbeitungsfehler beim Ausführen von " + getAction(), request, response);
            return failureDefault;
        }
    }

    @Nullable
    protected VersionManager getVersionManager() {
        return null;
    }

    private void parseServerVersion(SoapObject response) throws ResponseHandlingFailedException {
        // Runs only when there is a version manager, the version property is configured and the
        // response contains it; "0.0.0" is passed as the fallback for the read.
        if (getVersionManager() == null || !soapServerConfig.usesSoapServerVersion() || !response.hasProperty(soapServerConfig.getSoapServerVersion())) {
            return;
        }

        final String soapVal = response.getPropertySafelyAsString(soapServerConfig.getSoapServerVersion(), "0.0.0");
        final Version version = new Version(soapVal);
        getVersionManager().onInterceptVersion(version);
    }

    private void parseServerTime(SoapObject response, ServerTimeCallback serverTimeCallback) throws ResponseHandlingFailedException {
        // Accepts the same formats as Converter.convertDatetimeOrFail. A value matching neither
        // becomes ResponseHandlingFailedException, so the whole sync returns failureDefault.
        if (serverTimeCallback == null || !soapServerConfig.usesSoapServerTime() || !response.hasProperty(soapServerConfig.getSoapServerTime())) {
            return;
        }

        try {
            final String soapVal = response.getPropertySafelyAsString(soapServerConfig.getSoapServerTime());
            final Date serverTime = new Date(Converter.convertDatetimeOrFail(soapVal));
            serverTimeCallback.handleServerTime(serverTime);
        }
        catch (ParseException ignored) {
            throw new ResponseHandlingFailedException();
        }
    }
}
