// Stands in for the relocated kxml2 KXmlParser: hands parsing on to the platform's pull parser (android.util.Xml).
package de.velvorio.external_jarjar_lib.ksoap.kxml2.io;

import android.util.Xml;

import de.velvorio.external_jarjar_lib.ksoap.xmlpull.v1.XmlPullParser;
import de.velvorio.external_jarjar_lib.ksoap.xmlpull.v1.XmlPullParserException;

import java.io.InputStream;

public class KXmlParser implements XmlPullParser {
    private final org.xmlpull.v1.XmlPullParser parser = Xml.newPullParser();

    @Override
    public void setFeature(String name, boolean state) throws XmlPullParserException {
        try {
            parser.setFeature(name, state);
        } catch (org.xmlpull.v1.XmlPullParserException e) {
            throw new XmlPullParserException(e.getMessage());
        }
    }

    @Override
    public void setInput(InputStream in, String encoding) throws XmlPullParserException {
        try {
            parser.setInput(in, encoding);
        } catch (org.xmlpull.v1.XmlPullParserException e) {
            throw new XmlPullParserException(e.getMessage());
        }
    }

    /**
     * kxml2's KXmlParser has no such method; the stub envelope parses through the platform parser
     * it returns.
     */
    @Override
    public org.xmlpull.v1.XmlPullParser getPlatformParser() {
        return parser;
    }
}
