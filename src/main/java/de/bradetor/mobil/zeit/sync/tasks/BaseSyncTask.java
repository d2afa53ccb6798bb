/*
 * Shared base for this app's single SOAP calls. It binds every task to SoapConfig.DEFAULT and to
 * the app's version manager, and builds requests whose name is the subclass action plus "Request".
 */
package de.bradetor.mobil.zeit.sync.tasks;

import android.content.Context;

import de.bradetor.mobil.commons.network.version.VersionManager;
import de.bradetor.mobil.commons.sync.SingleSyncTask;
import de.bradetor.mobil.commons.sync.SoapObj;
import de.bradetor.mobil.zeit.manager.ZeitVersionManager;
import de.bradetor.mobil.zeit.sync.soap.RequestBuilder;
import de.bradetor.mobil.zeit.sync.soap.SoapConfig;
import de.bradetor.mobil.zeit.util.Settings;

/**
 * Basisklasse
 */
abstract class BaseSyncTask extends SingleSyncTask<Boolean> {

    private ZeitVersionManager zeitVersionManager;

    protected BaseSyncTask(Context context) {
        super(context, false, SoapConfig.DEFAULT);
        zeitVersionManager = new ZeitVersionManager(new Settings());
    }

    /**
     * For example, a getAction() of "confirmGetProjects" yields a "confirmGetProjectsRequest"
     * root. The overload without a session puts "?" in sessionID.
     */
    protected SoapObj newRequest() {
        return RequestBuilder.buildRequestWithHeader(context, soapServerConfig, getAction() + "Request");
    }

    @Override
    protected VersionManager getVersionManager() {
        return zeitVersionManager;
    }
}
