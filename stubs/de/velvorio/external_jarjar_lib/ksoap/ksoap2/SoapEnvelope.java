// Stands in for ksoap2's SoapEnvelope: the SOAP 1.1 envelope with the body sent and the body received.
package de.velvorio.external_jarjar_lib.ksoap.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    public Object bodyIn;
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
