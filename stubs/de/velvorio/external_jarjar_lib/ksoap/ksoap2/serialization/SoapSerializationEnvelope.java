// Stands in for ksoap2's SoapSerializationEnvelope: writes the SoapObject sent as a SOAP 1.1 envelope and reads the body received into SoapObjects (elements with child elements) and SoapPrimitives.
package de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization;

import de.velvorio.external_jarjar_lib.ksoap.ksoap2.SoapEnvelope;
import de.velvorio.external_jarjar_lib.ksoap.ksoap2.SoapFault;
import de.velvorio.external_jarjar_lib.ksoap.xmlpull.v1.XmlPullParser;
import de.velvorio.external_jarjar_lib.ksoap.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import static org.xmlpull.v1.XmlPullParser.END_TAG;
import static org.xmlpull.v1.XmlPullParser.START_TAG;
import static org.xmlpull.v1.XmlPullParser.TEXT;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The envelope around bodyOut as XML text. */
    public String write() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
                .append(ENV).append("\"><v:Header/><v:Body>");
        SoapObject body = (SoapObject) bodyOut;
        writeElement(sb, body.getNamespace(), body.getName(), body, null);
        return sb.append("</v:Body></v:Envelope>").toString();
    }

    /** Prefix n is declared where its namespace changes; elements without namespace stay unqualified. */
    private static void writeElement(StringBuilder sb, String namespace, String name, Object value, String prefixNamespace) {
        // No xsi:type attributes are written for values in this stub, unlike ksoap2, which adds
        // them unless implicitTypes is set.
        boolean qualified = namespace != null && !namespace.isEmpty();
        String tag = qualified ? "n:" + name : name;
        sb.append('<').append(tag);
        if (qualified && !namespace.equals(prefixNamespace)) sb.append(" xmlns:n=\"").append(escape(namespace)).append('"');
        if (value instanceof AttributeContainer) {
            AttributeInfo a = new AttributeInfo();
            for (int i = 0; i < ((AttributeContainer) value).getAttributeCount(); i++) {
                ((AttributeContainer) value).getAttributeInfo(i, a);
                sb.append(' ').append(a.getName()).append("=\"").append(escape(String.valueOf(a.getValue()))).append('"');
            }
        }
        sb.append('>');
        if (value instanceof SoapObject) {
            SoapObject object = (SoapObject) value;
            PropertyInfo p = new PropertyInfo();
            for (int i = 0; i < object.getPropertyCount(); i++) {
                object.getPropertyInfo(i, p);
                writeElement(sb, p.getNamespace(), p.getName(), p.getValue(), qualified ? namespace : prefixNamespace);
            }
        } else if (value instanceof SoapPrimitive) {
            sb.append(escape(((SoapPrimitive) value).getValue()));
        } else if (value != null) {
            sb.append(escape(value.toString()));
        }
        sb.append("</").append(tag).append('>');
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads the envelope into bodyIn; a Fault in the body is thrown as SoapFault. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        org.xmlpull.v1.XmlPullParser p = parser.getPlatformParser();
        try {
            p.nextTag();
            p.require(START_TAG, ENV, "Envelope");
            while (p.nextTag() == START_TAG && !"Body".equals(p.getName())) read(p);
            p.require(START_TAG, ENV, "Body");
            bodyIn = null;
            if (p.nextTag() != START_TAG) return;
            boolean fault = ENV.equals(p.getNamespace()) && "Fault".equals(p.getName());
            bodyIn = read(p);
            if (fault) {
                SoapObject f = (SoapObject) bodyIn;
                bodyIn = new SoapFault(f.getPropertySafelyAsString("faultcode"), f.getPropertySafelyAsString("faultstring"));
                throw (SoapFault) bodyIn;
            }
        } catch (org.xmlpull.v1.XmlPullParserException e) {
            throw new XmlPullParserException(e.getMessage());
        }
    }

    /**
     * Nothing is mapped to a Java class by xsi:type or addMapping as in ksoap2; every element
     * becomes a SoapObject or a SoapPrimitive holding its text.
     */
    private static Object read(org.xmlpull.v1.XmlPullParser p) throws IOException, org.xmlpull.v1.XmlPullParserException {
        SoapObject object = new SoapObject(p.getNamespace(), p.getName());
        boolean nil = false;
        for (int i = 0; i < p.getAttributeCount(); i++) {
            if ("nil".equals(p.getAttributeName(i))) nil = "true".equals(p.getAttributeValue(i));
            else object.addAttribute(p.getAttributeNamespace(i), p.getAttributeName(i), p.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        for (int event = p.next(); event != END_TAG; event = p.next()) {
            if (event == START_TAG) object.addProperty(p.getNamespace(), p.getName(), read(p));
            else if (event == TEXT) text.append(p.getText());
        }
        if (object.getPropertyCount() > 0) return object;
        SoapPrimitive primitive = new SoapPrimitive(object.getNamespace(), object.getName(), nil || text.length() == 0 ? null : text.toString());
        for (AttributeInfo a : object.attributes) primitive.addAttribute(a);
        return primitive;
    }
}
