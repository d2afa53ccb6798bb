/*
 * Sends a getProfilRequest under the SOAP action getProfil. The request carries the stored app
 * device id, a fixed client type and version, the current client time and the hardware device id
 * from TelephonyManager. The response content is ignored, and onResponse reports success for any
 * reply.
 */
package de.bradetor.mobil.zeit.sync.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization.SoapObject;
import de.bradetor.mobil.commons.sync.Converter;
import de.bradetor.mobil.commons.sync.SoapObj;

import java.util.Date;

/**
 * Sendet eine Profilanfrage (getProfil) mit Geräte- und Clientangaben an den Server.
 */
public class GetVersionTask extends BaseSyncTask {

    public GetVersionTask(Context context) {
        super(context);
    }

    @Override
    public SoapObject buildRequest() {
        SharedPreferences appPreferences = context.getSharedPreferences("App.Preferences", Context.MODE_PRIVATE);

        SoapObj versionQuery = new SoapObj(soapServerConfig.getSoapNamespace(), "getProfilRequest");

        versionQuery.addProperty("sessionID", "?");
        // Read from the private preferences file App.Preferences; the value is null when the key
        // is absent.
        versionQuery.addProperty("deviceID", appPreferences.getString("App.DeviceId", null));
        versionQuery.addProperty("clientTyp", "AndroidClient");
        versionQuery.addProperty("clientTime", Converter.convertDatetime(new Date()));

        versionQuery.addProperty("version", "1");

        // TelephonyManager.getDeviceId can return null, for example on devices without telephony;
        // in that case "unknown" is sent instead.
        String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        versionQuery.addProperty("uniqueDeviceHardwareId", deviceId == null ? "unknown" : deviceId);

        return versionQuery;
    }

    @Override
    public Boolean onResponse(SoapObject response) {
        return true;
    }


    @Override
    protected String getAction() {
        return "getProfil";
    }
}
