// Stands in for the relocated xmlpull XmlPullParserException: carries the platform parser's message.
package de.velvorio.external_jarjar_lib.ksoap.xmlpull.v1;

public class XmlPullParserException extends Exception {
    public XmlPullParserException(String message) {
        super(message);
    }
}
