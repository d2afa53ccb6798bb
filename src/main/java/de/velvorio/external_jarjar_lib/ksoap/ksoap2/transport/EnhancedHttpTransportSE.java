/*
 * Decodes a response as UTF-8 and copies each char except control chars below 0x20 other than tab,
 * newline and carriage return, and except U+FFFE and U+FFFF. It re-encodes the rest as UTF-8 and
 * hands those bytes to the parent parser. Each dropped char goes to a reporter that lives as long
 * as the transport.
 */
package de.velvorio.external_jarjar_lib.ksoap.ksoap2.transport;

import de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization.SoapSerializationEnvelope;
import de.velvorio.external_jarjar_lib.ksoap.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * HttpTransportSE that drops the characters XML 1.0 forbids (such as char 0) from a response
 * before parsing it, and reports each one it dropped.
 */
public class EnhancedHttpTransportSE extends HttpTransportSE {

    /**
     * Never cleared, so messages from earlier responses on this transport remain.
     */
    private final InvalidCharReporter invalidCharReporter = new InvalidCharReporter();

    public EnhancedHttpTransportSE(String url, int timeout) {
        super(url, timeout);
    }

    public InvalidCharReporter getInvalidCharReporter() {
        return invalidCharReporter;
    }

    @Override
    protected void parseResponse(SoapSerializationEnvelope envelope, byte[] response) throws IOException, XmlPullParserException {
        String text = new String(response, "UTF-8");
        StringBuilder valid = new StringBuilder(text.length());
        // i counts UTF-16 chars in the decoded text, not bytes of the response.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A NUL at index 5 is reported as report(0, 5) and left out of valid.
            if ((c < 0x20 && c != '\t' && c != '\n' && c != '\r') || c == 0xFFFE || c == 0xFFFF) {
                invalidCharReporter.report(c, i);
            } else {
                valid.append(c);
            }
        }
        super.parseResponse(envelope, valid.toString().getBytes("UTF-8"));
    }

    public static class InvalidCharReporter {
        private final StringBuilder message = new StringBuilder();

        void report(char c, int index) {
            // Two drops give "char 0 at 5, char 11 at 9"; the first entry has no leading
            // separator.
            message.append(message.length() == 0 ? "" : ", ").append(String.format("char %d at %d", (int) c, index));
        }

        public boolean hasLoggedErrors() {
            return message.length() > 0;
        }

        public String getMessage() {
            return message.toString();
        }
    }
}
