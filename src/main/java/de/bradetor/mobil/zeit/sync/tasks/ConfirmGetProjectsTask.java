/*
 * Tells the server that a project download was received, by sending back that download's requestID
 * under the "confirmGetProjects" action.
 */
package de.bradetor.mobil.zeit.sync.tasks;

import android.content.Context;

import de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization.SoapObject;
import de.bradetor.mobil.commons.sync.SoapObj;

/**
 * Task zum senden des confirmes
 * <p/>
 * Nimmt keine Antwort
 */
public class ConfirmGetProjectsTask extends BaseSyncTask {

    private final String requestId;

    public ConfirmGetProjectsTask(Context context, String requestId) {
        super(context);
        this.requestId = requestId;
    }

    @Override
    public SoapObject buildRequest() {
        SoapObj request = newRequest();
        request.addProperty("requestID", this.requestId);
        return request;
    }

    @Override
    public Boolean onResponse(SoapObject soapResponse) {
        // The response content is not read; reaching this method counts as success.
        return true;
    }

    @Override
    protected String getAction() {
        return "confirmGetProjects";
    }
}
