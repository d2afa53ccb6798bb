// Stands in for the company's SOAP server: answers the app's sync requests from a JSON data file (read anew on each request) and keeps what it is sent.
package de.bradetor.mobil.zeit.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * POST: a SOAP 1.1 request, dispatched by its body element (getProfilRequest, getProjectsRequest,
 * confirmGetProjectsRequest, setBuchungsdatenRequest, setRegIdRequest). GET: what it was sent, as JSON.
 * Data file keys: geraete (deviceID -> monteur id), mitarbeiter, einstellungen, meldungen,
 * buchungsKategorien, projects. In it "@name" keys become XML attributes, arrays repeated elements.
 */
public class SoapServer {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String VERSION = "3.6.0";

    private static HttpServer server;
    private static File dataFile;
    private static final Map<String, String> regIds = new LinkedHashMap<>();
    private static final JsonArray bookings = new JsonArray();
    /** deviceID -> projects (by vorgangID) the device confirmed */
    private static final Map<String, Map<String, JsonObject>> confirmed = new HashMap<>();
    /** requestID -> {deviceID, projects it brings the device to} */
    private static final Map<String, Object[]> pending = new HashMap<>();

    /** Arguments or system properties: port (soap.port, 8099), data file (soap.data). */
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("soap.port", "8099"));
        File data = new File(args.length > 1 ? args[1] : System.getProperty("soap.data", "stubs/de/bradetor/mobil/zeit/server/sample-data.json"));
        System.out.println("SOAP server: http://127.0.0.1:" + start(port, data) + "/ data: " + data.getAbsolutePath());
    }

    /** Starts on the loopback interface (port 0: a free one) with empty state; returns the port. */
    public static synchronized int start(int port, File data) throws IOException {
        stop();
        dataFile = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", SoapServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        regIds.clear();
        while (bookings.size() > 0) bookings.remove(0);
        confirmed.clear();
        pending.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "text/xml; charset=utf-8", body;
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                type = "application/json; charset=utf-8";
                body = received();
            } else {
                body = answer(exchange.getRequestBody());
            }
        } catch (Exception e) {
            status = 500;
            body = envelope("<s:Fault><faultcode>s:Client</faultcode>" + el("faultstring", String.valueOf(e)) + "</s:Fault>");
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** What it was sent: regIds by device, bookings with their documents, confirmed project ids by device. */
    public static synchronized String received() {
        JsonObject all = new JsonObject(), ids = new JsonObject(), projects = new JsonObject();
        regIds.forEach(ids::addProperty);
        confirmed.forEach((device, known) -> {
            JsonArray list = new JsonArray();
            known.keySet().forEach(list::add);
            projects.add(device, list);
        });
        all.add("regIds", ids);
        all.add("bookings", bookings);
        all.add("confirmedProjects", projects);
        return new GsonBuilder().setPrettyPrinting().create().toJson(all);
    }

    private static synchronized String answer(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Node body = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
        Node request = body == null ? null : body.getFirstChild();
        while (request != null && !(request instanceof Element)) request = request.getNextSibling();
        if (request == null) throw new IllegalArgumentException("no SOAP body");
        Element req = (Element) request;
        String action = req.getLocalName().replaceFirst("Request$", "");
        if (!Arrays.asList("getProfil", "getProjects", "confirmGetProjects", "setBuchungsdaten", "setRegId").contains(action)) {
            throw new IllegalArgumentException("unknown action " + action);
        }

        JsonObject data;
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), "UTF-8")) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        String device = text(req, "deviceID"), user = text(req, "monteurID");
        JsonElement owner = device == null ? null : data.getAsJsonObject("geraete").get(device);
        StringBuilder out = new StringBuilder();
        if (owner == null) {
            error(out, "1", "Gerät unbekannt: " + device);
        } else if (user != null && !user.equals(owner.getAsString())) {
            error(out, "2", "Monteur " + user + " gehört nicht zu Gerät " + device);
        } else {
            switch (action) {
                case "getProfil":
                    profile(out, data, owner.getAsString());
                    break;
                case "getProjects":
                    projects(out, data, device, !"false".equals(text(req, "initial")));
                    break;
                case "confirmGetProjects":
                    confirm(out, device, text(req, "requestID"));
                    break;
                case "setBuchungsdaten":
                    booking(out, data, req);
                    break;
                case "setRegId":
                    regIds.put(device, text(req, "regID"));
                    break;
            }
        }
        out.append(el("serverVersion", VERSION)).append(el("serverTime", now()));
        String ns = req.getNamespaceURI() == null ? "" : req.getNamespaceURI();
        return envelope("<" + action + "Response xmlns=\"" + esc(ns) + "\">" + out + "</" + action + "Response>");
    }

    /** profil: monteur (the device's, from mitarbeiter), einstellungen, meldungen, buchungsKategorien, the other mitarbeiter. */
    private static void profile(StringBuilder out, JsonObject data, String monteurId) {
        JsonObject profil = new JsonObject();
        JsonArray others = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("mitarbeiter")) {
            if (monteurId.equals(e.getAsJsonObject().get("id").getAsString())) profil.add("monteur", e);
            else others.add(e);
        }
        if (!profil.has("monteur")) {
            error(out, "3", "Monteur unbekannt: " + monteurId);
            return;
        }
        data.getAsJsonObject("einstellungen").entrySet().forEach(e -> profil.add(e.getKey(), e.getValue()));
        profil.add("meldungen", data.get("meldungen"));
        profil.add("buchungsKategorien", data.get("buchungsKategorien"));
        profil.add("mitarbeiter", others);
        xml(out, "profil", profil);
    }

    /** initial: all projects; else those new or changed since the device's last confirm, and removedProjects. */
    private static void projects(StringBuilder out, JsonObject data, String device, boolean initial) {
        Map<String, JsonObject> now = new LinkedHashMap<>();
        for (JsonElement e : data.getAsJsonArray("projects")) now.put(id(e), e.getAsJsonObject());
        Map<String, JsonObject> known = initial ? Collections.emptyMap() : confirmed.getOrDefault(device, Collections.emptyMap());
        for (JsonObject p : now.values()) if (!p.equals(known.get(id(p)))) xml(out, "projects", p);
        for (JsonObject p : known.values()) if (!now.containsKey(id(p))) xml(out, "removedProjects", p.get("vorgangRef"));
        String requestId = UUID.randomUUID().toString();
        pending.put(requestId, new Object[]{device, now});
        out.append(el("requestID", requestId));
    }

    @SuppressWarnings("unchecked")
    private static void confirm(StringBuilder out, String device, String requestId) {
        Object[] sent = requestId == null ? null : pending.get(requestId);
        if (sent == null || !device.equals(sent[0])) {
            error(out, "4", "requestID unbekannt: " + requestId);
        } else {
            pending.remove(requestId);
            confirmed.put(device, (Map<String, JsonObject>) sent[1]);
        }
    }

    private static void booking(StringBuilder out, JsonObject data, Element req) {
        String text = text(req, "zeitMeldungID");
        for (JsonElement e : data.getAsJsonArray("meldungen")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(text)) {
                JsonObject booking = json(req).getAsJsonObject();
                booking.addProperty("empfangen", now());
                bookings.add(booking);
                return;
            }
        }
        error(out, "5", "Meldung unbekannt: " + text);
    }

    private static String id(JsonElement project) {
        return project.getAsJsonObject().getAsJsonObject("vorgangRef").get("vorgangID").getAsString();
    }

    private static void error(StringBuilder out, String code, String message) {
        out.append("<errorType>").append(el("code", code)).append(el("message", message)).append("</errorType>");
    }

    /** The text of the first element of that local name, null if it has none. */
    private static String text(Element e, String name) {
        Node n = e.getElementsByTagNameNS("*", name).item(0);
        return n == null || n.getTextContent().isEmpty() ? null : n.getTextContent();
    }

    private static void xml(StringBuilder out, String name, JsonElement value) {
        if (value.isJsonArray()) {
            for (JsonElement e : value.getAsJsonArray()) xml(out, name, e);
            return;
        }
        out.append('<').append(name);
        if (value.isJsonObject()) {
            Map<String, JsonElement> children = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) {
                if (e.getKey().startsWith("@")) out.append(' ').append(e.getKey().substring(1)).append("=\"").append(esc(e.getValue().getAsString())).append('"');
                else children.put(e.getKey(), e.getValue());
            }
            out.append('>');
            children.forEach((k, v) -> xml(out, k, v));
        } else {
            out.append('>').append(value.isJsonNull() ? "" : esc(value.getAsString()));
        }
        out.append("</").append(name).append('>');
    }

    /** Element with child elements: object (repeated names: arrays); else its text, null if empty. */
    private static JsonElement json(Element element) {
        JsonObject object = new JsonObject();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            JsonElement value = json((Element) n), old = object.get(n.getLocalName());
            if (old == null) {
                object.add(n.getLocalName(), value);
            } else {
                JsonArray list = old.isJsonArray() ? old.getAsJsonArray() : new JsonArray();
                if (!old.isJsonArray()) list.add(old);
                list.add(value);
                object.add(n.getLocalName(), list);
            }
        }
        if (object.size() > 0) return object;
        return element.getTextContent().isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(element.getTextContent());
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + ENV + "\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    private static String el(String name, String value) {
        return "<" + name + ">" + esc(value) + "</" + name + ">";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }
}
