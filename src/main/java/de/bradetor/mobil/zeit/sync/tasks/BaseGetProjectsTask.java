/*
 * Common base for the project download tasks. It fixes the action to "getProjects", names the XML
 * elements a response is read by, holds the requestID that the confirm step later sends back, and
 * geocodes place names with a cache kept per task. Subclasses build the request and parse the
 * response. GetAndConfirmProjectsTask reads getRequestId after a successful sync.
 */
package de.bradetor.mobil.zeit.sync.tasks;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Top-Klasse für den Erhalts von Aufgaben.
 * <p/>
 * Bild der message struktur
 * <p/>
 * <response>
 * <header>
 * <requestID>...</requestID>
 * <clientTime>...</clientTime>
 * <serverTime>...</serverTime>
 * <serverVersion>...</serverVersion>
 * </header>
 * <body>
 * <projects>
 * <vorgangRef>
 * <id>...</id>
 * <nummer>...</nummer>
 * <bezeichnung>...</bezeichnung>
 * <projektnummer>...</projektnummer>
 * <permanent>...</permanent>
 * <typ>...</typ>
 * <einsatzort>
 * <name>...</name>
 * <strasse>...</strasse>
 * <plz>...</plz>
 * <ort>...</ort>
 * <standort>
 * <latitude>...</latitude>
 * <longitude>...</longitude>
 * <genauigkeit>...</genauigkeit>
 * </standort>
 * </einsatzort>
 * <anschrift>
 * <name>...</name>
 * <strasse>...</strasse>
 * <plz>...</plz>
 * <ort>...</ort>
 * </anschrift>
 * <kontaktperson>
 * <name>...</name>
 * <telekommunikationswege>
 * <typ>MOBIL</typ>
 * <kategorie>GESCHAEFTLICH</kategorie>
 * <nummer>...</nummer>
 * <bemerkung>...</bemerkung>
 * </telekommunikationswege>
 * </kontaktperson>
 * <ansprechpartner>
 * <name>...</name>
 * <telekommunikationswege>
 * <typ>FESTNETZ</typ>
 * <kategorie>PRIVAT</kategorie>
 * <nummer>...</nummer>
 * <bemerkung>...</bemerkung>
 * </telekommunikationswege>
 * </ansprechpartner>
 * <bearbeiter>
 * <name>...</name>
 * <telekommunikationswege>
 * <typ>FESTNETZ</typ>
 * <kategorie>PRIVAT</kategorie>
 * <nummer>...</nummer>
 * <bemerkung>...</bemerkung>
 * </telekommunikationswege>
 * </bearbeiter>
 * </vorgangRef>
 * </projects>
 * </body>
 * </response>
 */
public abstract class BaseGetProjectsTask extends BaseSyncTask {

    /**
     * These are the element names of the response. Several of them repeat ("nummer", "name",
     * "typ") and are told apart by the element they are nested in: "nummer" is the project number
     * under vorgangRef and the phone number under telekommunikationswege.
     */
    protected static final String PROJECTS = "projects";
    protected static final String REMOVED_PROJECTS = "removedProjects";

    protected static final String PROJECT_HEADER = "vorgangRef";
    protected static final String ID = "vorgangID";
    protected static final String REF_TYPE = "vorgangTyp";
    protected static final String PROJECT_TITLE = "bezeichnung";
    protected static final String PROJECT_PARENT_NUMBER = "projektnummer";
    protected static final String PROJECT_PERMANENT = "permanent";
    protected static final String PROJECT_TYPE_AS_STRING = "typ";
    protected static final String PROJECT_NUMBER = "nummer";

    protected static final String EINSATZORT = "einsatzort";
    protected static final String PROJECT_ADDRESS_NAME = "name";
    protected static final String PROJECT_ADDRESS_STREET = "strasse";
    protected static final String PROJECT_ADDRESS_ZIP = "plz";
    protected static final String PROJECT_ADDRESS_CITY = "ort";

    protected static final String PROJECT_LOCATION = "standort";
    protected static final String PROJECT_LOCATION_RADIUS = "genauigkeit";
    protected static final String PROJECT_LOCATION_LATITUDE = "latitude";
    protected static final String PROJECT_LOCATION_LONGITUDE = "longitude";

    protected static final String ANSPRECHPARTNER = "ansprechpartner";
    protected static final String KONTAKTPERSON = "kontaktperson";
    protected static final String BEARBEITER = "bearbeiter";
    protected static final String CONTACT_NAME = "name";
    protected static final String PROJECT_ADDRESS = "anschrift";

    protected static final String COM_CHANNEL = "telekommunikationswege";
    protected static final String COM_CHANNEL_TYPE = "typ";
    protected static final String COM_CHANNEL_CATEGORY = "kategorie";
    protected static final String COM_CHANNEL_DATA = "nummer";
    protected static final String COM_CHANNEL_DESCP = "bemerkung";

    /**
     * Values that the typ element of a telekommunikationswege entry can carry.
     */
    protected static final String COM_CHANNEL_TYPE_EMAIL = "EMAIL";
    protected static final String COM_CHANNEL_TYPE_FAX = "FAX";
    protected static final String COM_CHANNEL_TYPE_MOBILE = "MOBIL";
    protected static final String COM_CHANNEL_TYPE_PHONE = "FESTNETZ";
    protected static final String COM_CHANNEL_TYPE_WEBSITE = "WEB";

    /**
     * Values of its kategorie element.
     */
    protected static final String COM_CHANNEL_CATEGORY_COMMERCIAL = "GESCHAEFTLICH";
    protected static final String COM_CHANNEL_CATEGORY_PRIVATE = "PRIVAT";

    protected static final String GESCHAEFTSPARTNER = "geschaeftspartner";
    protected static final String REQUEST_ID = "requestID";

    /**
     * Null until a subclass sets it from the response; ConfirmGetProjectsTask sends it back as
     * requestID.
     */
    protected String requestId;
    /**
     * Cache from place name to geocoded address, which lives as long as the task instance.
     */
    protected HashMap<String, Address> locationMap;
    protected Geocoder geocoder;

    protected BaseGetProjectsTask(Context context) {
        super(context);
        geocoder = new Geocoder(context);
        locationMap = new HashMap<>();
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * Returns the cached address for locationName, and on a cache miss asks the Geocoder for at
     * most one match. Only a lookup with exactly one result is stored. An empty list, null or an
     * IOException leaves the cache unchanged, so the method returns null and the next call for the
     * same name queries the Geocoder again.
     */
    protected Address getLocation(String locationName) {
        if (!locationMap.containsKey(locationName)) {
            try {
                // Geocoder lookups block until the geocoding backend answers.
                List<Address> list = geocoder.getFromLocationName(locationName, 1);
                if (list != null && list.size() == 1) {
                    locationMap.put(locationName, list.get(0));
                }
            } catch (IOException e) {
                //Ohne Treffer wird null zurückgegeben
            }
        }
        return locationMap.get(locationName);
    }

    @Override
    protected String getAction() {
        return "getProjects";
    }

    /**
     * Has no effect. GetAndConfirmProjectsTask calls it while an import runs, but only its own
     * isCanceled flag then stops the confirm step.
     */
    public void cancel() {
        //Abbruch wird nicht unterstützt
    }
}
