// Stands in for ksoap2's SoapFault: a SOAP 1.1 Fault the server answered with.
package de.velvorio.external_jarjar_lib.ksoap.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultcode + ": " + faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
