package de.bradetor.mobil.commons.sync.test;

import androidx.annotation.Nullable;

import de.velvorio.external_jarjar_lib.ksoap.ksoap2.SoapEnvelope;
import de.velvorio.external_jarjar_lib.ksoap.ksoap2.SoapFault;
import de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization.SoapObject;
import de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization.SoapSerializationEnvelope;
import de.velvorio.external_jarjar_lib.ksoap.kxml2.io.KXmlParser;
import de.velvorio.external_jarjar_lib.ksoap.xmlpull.v1.XmlPullParser;
import de.velvorio.external_jarjar_lib.ksoap.xmlpull.v1.XmlPullParserException;
import de.bradetor.mobil.commons.sync.SOAPConnectorBase;
import de.bradetor.mobil.commons.sync.SingleSyncTask;
import de.bradetor.mobil.commons.sync.SoapServerConfig;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class TestConnector extends SOAPConnectorBase {
    /**
     * Builds the response for one query; it gets the recorded request and the connector's Parser
     * so it can load a canned file or build a reply by hand.
     */
    public interface RequestHandler {
        SoapObjectDelegate response(final SoapObjectDelegate request, final Parser parser) throws Exception;
    }

    /**
     * Ignores the request and always returns the parsed contents of one resource file, so the same
     * file can back many queries when used as a default.
     */
    public class FileRequestHandler implements RequestHandler {
        private final String fileName;

        public FileRequestHandler(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public SoapObjectDelegate response(SoapObjectDelegate request, final Parser parser) {
            return parser.parseFile(fileName);
        }
    }

    public class Parser {
        private Parser() {
        }

        /**
         * Returns null for a null name, and also when parsing throws a SOAP fault, XML or I/O
         * error, after printing the stack trace.
         */
        @Nullable
        public SoapObjectDelegate parseFile(String fileName) {
            if (fileName == null) return null;

            // The resource is looked up through the class of the SoapServerConfig given to the
            // constructor, so relative names resolve against that class's package.
            try (InputStream is = runtimeClass.getResourceAsStream(fileName)) {

                int soapVersion = SoapEnvelope.VER11;
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(soapVersion);

                KXmlParser parser = new KXmlParser();
                // Namespaces must be processed so the envelope can recognise the SOAP envelope and
                // body elements.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                // A null encoding lets the parser detect the encoding from the file itself.
                parser.setInput(is, null);

                envelope.parse(parser);

                // Only the parsed body is kept, so the file must hold a complete SOAP 1.1 envelope
                // whose body parses into a SoapObject.
                return new SoapObjectDelegate((SoapObject) envelope.bodyIn);
            } catch (SoapFault soapFault) {
                soapFault.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Class of the server config, used only as the anchor for resource lookups.
     */
    private Class runtimeClass;
    /**
     * One-shot handlers, used first in, first out, and each removed when used.
     */
    private Queue<RequestHandler> responseHandler;
    /**
     * Per-action handlers, which are never removed by a query and take priority over the queue.
     */
    private Map<String, RequestHandler> defaultResponseHandler;
    private Queue<SoapObjectDelegate> requests;

    private Parser parser;

    public TestConnector(SoapServerConfig soapServerConfig) {
        super("", soapServerConfig);
        // Keeps the config's runtime class so tests can place response files next to their own
        // config subclass.
        runtimeClass = soapServerConfig.getClass();

        this.responseHandler = new LinkedList<>();
        this.defaultResponseHandler = new HashMap<>();

        this.requests = new LinkedList<>();

        this.parser = new Parser();
    }

    public void addSimpleResponse(String fileName) {
        addComplexResponse(new FileRequestHandler(fileName));
    }

    public void addComplexResponse(RequestHandler handler) {
        responseHandler.add(handler);
    }

    /**
     * Reads the action from the task, so a default can be registered without knowing the action
     * string.
     */
    public void setDefaultResponse(SingleSyncTask task, String fileName) throws Exception {
        setDefaultResponse(getActionFromTask(task), fileName);
    }

    public void setDefaultResponse(SingleSyncTask task, RequestHandler handler) throws Exception {
        setDefaultResponse(getActionFromTask(task), handler);
    }

    public void setDefaultResponse(String action, String fileName) {
        setDefaultResponse(action, new FileRequestHandler(fileName));
    }

    public void setDefaultResponse(String action, RequestHandler handler) {
        defaultResponseHandler.put(action, handler);
    }

    public int getTrackedRequestCount() {
        return requests.size();
    }

    /**
     * Returns the oldest recorded request and removes it, or null once all have been read.
     */
    public SoapObjectDelegate getNextTrackedRequest() {
        return requests.poll();
    }

    public void reset() {
        resetRequests();
        resetResponses();
    }

    public void resetRequests() {
        requests.clear();
    }

    public void resetResponses() {
        responseHandler.clear();
        defaultResponseHandler.clear();
    }

    @Override
    public SoapObject query(SoapObject request, String action) {
        SoapObjectDelegate requestDelegate = new SoapObjectDelegate(request);
        logRequest(requestDelegate);
        RequestHandler handler = getNextRequestHandler(action);
        try {
            return handler.response(requestDelegate, parser);
        } catch (Exception e) {
            // Any handler exception, checked or not, is rethrown wrapped in an unchecked
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    private void logRequest(final SoapObjectDelegate request) {
        requests.add(request);
    }

    /**
     * Example: after setDefaultResponse("A", h1) and addSimpleResponse(f), a query for "A" gets h1
     * and leaves f queued, and a later query for "B" takes f from the queue.
     */
    private RequestHandler getNextRequestHandler(String action) {
        if (defaultResponseHandler.containsKey(action)) {
            return defaultResponseHandler.get(action);
        }

        return responseHandler.poll();
    }

    /**
     * getAction is protected in SingleSyncTask, so it is looked up there; the call runs the
     * task's own override.
     */
    private String getActionFromTask(SingleSyncTask task) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method method = SingleSyncTask.class.getDeclaredMethod("getAction");
        method.setAccessible(true);

        return (String) method.invoke(task);
    }
}
