/*
 * Adapts the shared SOAP base to this app. It builds connectors from the stored server URL and the
 * default config, filters which exceptions reach the crash manager, and opens an error screen
 * after a sync error has been logged.
 */
package de.bradetor.mobil.zeit.sync.soap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import de.bradetor.mobil.commons.sync.SOAPConnectorBase;
import de.bradetor.mobil.zeit.ui.SyncErrorActivity;
import de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization.SoapObject;

public class SOAPConnector extends SOAPConnectorBase {

    public static SOAPConnector getDefaultInstance(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("App.Preferences", Context.MODE_PRIVATE);
        return new SOAPConnector(sharedPreferences.getString("App.Url", ""));
    }

    public SOAPConnector(String baseUrl) {
        // Debug mode is switched off after the base constructor has run, so handleException does
        // report to the crash manager.
        super(baseUrl, SoapConfig.DEFAULT);
        this.DEBUG_MODE_ENABLED=false;
    }

    @Override
    public void handleException(Exception e) {
        // Server and IO exceptions are never recorded; every other exception is saved as a managed
        // exception while debug mode is off.
        if (!DEBUG_MODE_ENABLED && !isServerOrIOException(e)) {
            crashManager.saveManagedException(e);
        }
    }

    @Override
    protected void logSyncErrorCleaned(String errorMessage, SoapObject request, SoapObject response) {
        super.logSyncErrorCleaned(errorMessage, request, response);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the background sync job.
        context.startActivity(new Intent(context, SyncErrorActivity.class).putExtra(SyncErrorActivity.SYNC_ERROR_MSG, errorMessage).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
