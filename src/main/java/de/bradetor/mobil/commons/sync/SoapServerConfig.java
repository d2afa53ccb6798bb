/*
 * Holds the SOAP namespace and the optional element names a server uses for its header, error
 * block, server time and server version. Each optional feature counts as in use only when its name
 * is neither null nor empty, and SingleSyncTask checks this before reading the matching response
 * property. The namespace also prefixes every SOAPAction built in SOAPConnectorBase.query.
 */
package de.bradetor.mobil.commons.sync;

import android.text.TextUtils;

public class SoapServerConfig {
    private String soapNamespace;
    private String soapHeader;
    private String soapError;
    private String soapErrorCode;
    private String soapErrorMessage;
    private String soapServerTime;
    private String soapServerVersion;

    public SoapServerConfig(String soapNamespace) {
        this.soapNamespace = soapNamespace;
    }

    public void setSoapHeader(String soapHeader) {
        this.soapHeader = soapHeader;
    }

    public boolean usesSoapHeader() {
        // TextUtils.isEmpty treats null and "" alike, so setting either turns the feature off.
        return !TextUtils.isEmpty(soapHeader);
    }

    /**
     * usesSoapError depends on soapError alone. Whenever the error block is used, the code and
     * message names are read from it.
     */
    public void setSoapErrorFields(String soapError, String soapErrorCode, String soapErrorMessage) {
        this.soapError = soapError;
        this.soapErrorCode = soapErrorCode;
        this.soapErrorMessage = soapErrorMessage;
    }

    public boolean usesSoapError() {
        return !TextUtils.isEmpty(soapError);
    }

    public void setSoapServerTime(String soapServerTime) {
        this.soapServerTime = soapServerTime;
    }

    public boolean usesSoapServerTime() {
        return !TextUtils.isEmpty(soapServerTime);
    }

    public void setSoapServerVersion(String soapServerVersion) {
        this.soapServerVersion = soapServerVersion;
    }

    public boolean usesSoapServerVersion() {
        return !TextUtils.isEmpty(soapServerVersion);
    }

    public String getSoapNamespace() {
        return soapNamespace;
    }

    public String getSoapHeader() {
        return soapHeader;
    }

    public String getSoapError() {
        return soapError;
    }

    public String getSoapErrorCode() {
        return soapErrorCode;
    }

    public String getSoapErrorMessage() {
        return soapErrorMessage;
    }

    public String getSoapServerTime() {
        return soapServerTime;
    }

    public String getSoapServerVersion() {
        return soapServerVersion;
    }
}
