// Stands in for the relocated xmlpull XmlPullParser: the set-up its callers do, parsing is the platform's org.xmlpull.v1 parser.
package de.velvorio.external_jarjar_lib.ksoap.xmlpull.v1;

import java.io.InputStream;

public interface XmlPullParser {
    String FEATURE_PROCESS_NAMESPACES = org.xmlpull.v1.XmlPullParser.FEATURE_PROCESS_NAMESPACES;

    void setFeature(String name, boolean state) throws XmlPullParserException;

    void setInput(InputStream in, String encoding) throws XmlPullParserException;

    /** The platform parser that does the parsing. */
    org.xmlpull.v1.XmlPullParser getPlatformParser();
}
