/*
 * Builds the request envelope that every sync call starts from. It is a root object named after
 * the action that carries the session id, plus a header child with the user id, device id, client
 * type, client time, a fixed version and a hardware id.
 */
package de.bradetor.mobil.zeit.sync.soap;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import de.bradetor.mobil.commons.sync.Converter;
import de.bradetor.mobil.commons.sync.SoapObj;
import de.bradetor.mobil.commons.sync.SoapServerConfig;

import java.util.Date;

public class RequestBuilder {

    //Soap-Objekt erstellen
    public static SoapObj buildRequestWithHeader(Context context, SoapServerConfig soapConfig, String actionName) {
        //Ohne Sitzungs Id
        return buildRequestWithHeader(context, soapConfig, actionName, "?");
    }

    //Soap-Objekt erstellen
    public static SoapObj buildRequestWithHeader(Context context, SoapServerConfig soapConfig, String actionName, String sessionId) {
        SharedPreferences preferences = context.getSharedPreferences("App.Preferences", Context.MODE_PRIVATE);
        SoapObj rootObj = new SoapObj(soapConfig.getSoapNamespace(), actionName);
        rootObj.addProperty("sessionID", sessionId);
        // The header element name comes from the config; for SoapConfig.DEFAULT it is "header".
        SoapObj header = rootObj.newObject(soapConfig.getSoapHeader());
        // Both ids are read from preferences and are null if they were never stored.
        header.addProperty("monteurID", preferences.getString("App.UserId", null));
        header.addProperty("deviceID", preferences.getString("App.DeviceId", null));
        header.addProperty("clientTyp", "AndroidClient");
        header.addProperty("clientTime", Converter.convertDatetime(new Date()));
        header.addProperty("version", "1");

        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String deviceId = telephonyManager.getDeviceId();

        // When the telephony service returns no id, the header carries "unknown" instead of null.
        header.addProperty("uniqueDeviceHardwareId", deviceId == null ? "unknown" : deviceId);

        return rootObj;
    }
}
