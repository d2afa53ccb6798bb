// Stands in for ksoap2's HttpTransportSE: posts a SOAP 1.1 envelope over HTTP(S) and parses the answer into it.
package de.velvorio.external_jarjar_lib.ksoap.ksoap2.transport;

import de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization.SoapSerializationEnvelope;
import de.velvorio.external_jarjar_lib.ksoap.kxml2.io.KXmlParser;
import de.velvorio.external_jarjar_lib.ksoap.xmlpull.v1.XmlPullParser;
import de.velvorio.external_jarjar_lib.ksoap.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
    protected final String url;
    protected final int timeout;

    /** With debug set, call keeps the request and response text. */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = envelope.write().getBytes("UTF-8");
        if (debug) requestDump = new String(request, "UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        int status;
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // Only SOAPAction and Content-Type are sent; ksoap2 also sends its own User-Agent and
            // Accept-Encoding gzip and unzips such answers.
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            try (OutputStream os = connection.getOutputStream()) {
                os.write(request);
            }
            status = connection.getResponseCode();
            InputStream is = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (is != null) {
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = is.read(buffer)) > 0; ) response.write(buffer, 0, n);
                } finally {
                    is.close();
                }
            }
        } finally {
            connection.disconnect();
        }
        if (debug) responseDump = response.toString("UTF-8");
        if (response.size() == 0) throw new IOException("HTTP " + status + " without content from " + url);

        parseResponse(envelope, response.toByteArray());
        if (status != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + status + " from " + url);
    }

    protected void parseResponse(SoapSerializationEnvelope envelope, byte[] response) throws IOException, XmlPullParserException {
        KXmlParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new ByteArrayInputStream(response), null);
        envelope.parse(parser);
    }
}
