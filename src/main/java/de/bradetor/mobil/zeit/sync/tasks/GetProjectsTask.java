/*
 * Pulls project changes from the server and mirrors them into local storage. onResponse first
 * removes each project listed under removedProjects, clearing the current report's project link if
 * it points at a removed project. It then upserts each entry under projects: getProjectEditor
 * finds the stored row by server id or starts a new one, parseProject copies the fields, and
 * parseAddress sets coordinates from the response or by geocoding. After the project is committed,
 * its contacts and their communication channels are deleted and rebuilt from the response.
 */
package de.bradetor.mobil.zeit.sync.tasks;

import android.content.Context;
import android.location.Address;

import de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization.SoapObject;
import de.bradetor.mobil.commons.sync.SingleSyncTask;
import de.bradetor.mobil.commons.sync.SoapObj;
import de.bradetor.mobil.zeit.data.comchannel.ComChannelEditor;
import de.bradetor.mobil.zeit.data.contact.ContactEditor;
import de.bradetor.mobil.zeit.data.enums.ComChannelCategory;
import de.bradetor.mobil.zeit.data.enums.ComChannelType;
import de.bradetor.mobil.zeit.data.enums.ContactType;
import de.bradetor.mobil.zeit.data.enums.ProjectType;
import de.bradetor.mobil.zeit.data.project.ProjectCursor;
import de.bradetor.mobil.zeit.data.project.ProjectEditor;
import de.bradetor.mobil.zeit.data.project.ProjectQuery;
import de.bradetor.mobil.zeit.data.report.ReportHelper;
import de.bradetor.mobil.zeit.data.report.ReportParcelable;

import java.util.Date;

/**
 * Diese Klasse holt die Projektdaten vom Server. Sie überschreibt bestehende Projekte und hängt neue hinzu.
 */
public class GetProjectsTask extends BaseGetProjectsTask {

    /**
     * Loaded at the start of every onResponse so that deleteProject can tell whether a removed
     * project is the one the current report refers to.
     */
    protected ReportParcelable report;

    public GetProjectsTask(Context context) {
        super(context);
    }

    @Override
    public SoapObject buildRequest() {
        SoapObj projectsQuery = super.newRequest();
        // Adds the property initial, sent as the literal string "false", to the base request built
        // by newRequest.
        projectsQuery.addProperty("initial", "false");
        return projectsQuery;
    }

    @Override
    public Boolean onResponse(SoapObject response) throws SingleSyncTask.ResponseHandlingFailedException {
        // The report is read once, before both loops. When there is no report, an empty id is
        // passed on instead of null.
        report = ReportHelper.getReport(context);
        String reportProjectServerId = report == null ? "" : report.getProjectServerId();

        // Removals run before upserts, so a project that is listed both as removed and under
        // projects in the same response ends up stored again.
        foreach(response, "removedProjects", propertyInfo -> deleteProject(propertyInfo, reportProjectServerId));

        foreach(response, "projects", propertyInfo -> parseProject(propertyInfo));

        // Reached only after both lists have been handled; if parsing throws, requestId keeps its
        // earlier value.
        requestId = response.getPrimitivePropertySafelyAsString("requestID");

        return true;
    }


    /**
     * Deletes one project by its vorgangID. If the current report refers to that project, the
     * report's project server id is set to null and committed first, so the report does not keep
     * pointing at a deleted project.
     */
    private void deleteProject(SoapObject projectDeleteInfo, String reportProjectServerId) {
        String projectServerId = projectDeleteInfo.getPrimitivePropertySafelyAsString("vorgangID");

        if (reportProjectServerId != null && reportProjectServerId.equals(projectServerId)) {
            ReportHelper.getReportEditor(context).setProjectServerId(null).commit(context);
        }

        ProjectEditor.deleteByServerId(context, projectServerId);
    }


    /**
     * Upserts one project entry. The ids come from the nested vorgangRef object, and scalar fields
     * are copied only when present. The project row is committed before its contacts are rebuilt,
     * and the contacts are linked to it by project server id.
     */
    private void parseProject(SoapObject projectInfo) throws SingleSyncTask.ResponseHandlingFailedException {
        SoapObject reference = (SoapObject) projectInfo.getProperty("vorgangRef");

        String projectServerId = reference.getPrimitivePropertySafelyAsString("vorgangID");
        String projectType = reference.getPrimitivePropertySafelyAsString("vorgangTyp");

        // Reuses the stored row when one exists with this server id, so repeated syncs overwrite
        // projects instead of duplicating them.
        ProjectEditor editor = getProjectEditor(projectServerId);

        // Es brauchen keine Projekte gelöscht zu werden, da die serveId = vorgangID wiederverwendet wird.
        // Nur, wenn das Projekt noch nicht existiert, muss lastUsed mit 0 gesetzt werden.

        editor.setLastModified(new Date());

        // Only a newly created project gets lastUsed set to the epoch (Date(0)); existing projects
        // keep their value.
        if (editor.isNew())
            editor.setLastUsed(new Date(0));

        editor.setRefType(projectType);

        String title = projectInfo.getPrimitivePropertySafelyAsString("bezeichnung");
        String type = projectInfo.getPrimitivePropertySafelyAsString("typ");
        String number = projectInfo.getPrimitivePropertySafelyAsString("nummer");
        String projectNumber = projectInfo.getPrimitivePropertySafelyAsString("projektnummer");
        // Only the exact string "true" counts as permanent. A missing or different value stores
        // false, so unlike the other fields this one is always overwritten.
        boolean isPermanent = "true".equals(projectInfo.getPrimitivePropertySafelyAsString("permanent"));

        if (title != null)
            editor.setTitle(title);

        // An unknown type name makes valueOf throw IllegalArgumentException. The exception is
        // swallowed, and the project keeps its previous type.
        if (type != null) {
            try {
                editor.setType(ProjectType.valueOf(type));
            } catch (IllegalArgumentException ignored) {
            }
        }

        if (number != null)
            editor.setNumber(number);

        if (projectNumber != null)
            editor.setProjectNumber(projectNumber);

        editor.setIsPermanent(isPermanent);


        // The business partner name is set here first; parseAddress overwrites it only when the
        // anschrift carries a non-empty name.
        if (projectInfo.hasProperty("geschaeftspartner")) {
            SoapObject businessPartner = (SoapObject) projectInfo.getProperty("geschaeftspartner");
            editor.setAddressName(businessPartner.getPrimitivePropertySafelyAsString("name"));
        }

        parseAddress(projectInfo, editor);

        editor.commit(context);

        // All contacts of the project are removed and recreated from the response, so contacts
        // that are no longer sent disappear locally.
        ContactEditor.deleteByProjectServerId(context, projectServerId);

        parseContact(projectInfo, "einsatzort", ContactType.EINSATZORT, projectServerId);
        parseContact(projectInfo, "geschaeftspartner", ContactType.GESCHAEFTSPARTNER, projectServerId);
        parseContact(projectInfo, "kontaktperson", ContactType.KONTAKTPERSON, projectServerId);
        parseContact(projectInfo, "bearbeiter", ContactType.BEARBEITER, projectServerId);
        parseContact(projectInfo, "ansprechpartner", ContactType.ANSPRECHPARTNER, projectServerId);
    }

    /**
     * Returns without effect when parentObj lacks the named child. Otherwise it creates one
     * contact of the given type for the project. The contact is committed before its channels
     * because the row id returned by commit links each channel to it.
     */
    private void parseContact(SoapObject parentObj, String propertyName, ContactType contactType, String projectServerId) throws SingleSyncTask.ResponseHandlingFailedException {

        if (!parentObj.hasProperty(propertyName))
            return;

        SoapObject info = (SoapObject) parentObj.getProperty(propertyName);

        ContactEditor contactEditor = ContactEditor.create();
        String name = info.getPrimitivePropertySafelyAsString("name");

        contactEditor.setProjectServerId(projectServerId);
        contactEditor.setType(contactType);
        if (name != null) {
            contactEditor.setName(name);
        }

        parseContactAddress(info, contactEditor);

        final long contactId = contactEditor.commit(context);

        foreach(info, "telekommunikationswege", propertyInfo -> {

            ComChannelEditor editor = ComChannelEditor.create().setContactId(contactId);

            String number = propertyInfo.getPrimitivePropertySafelyAsString("nummer");
            String descp = propertyInfo.getPrimitivePropertySafelyAsString("bemerkung");
            // Category and type are read from XML attributes of the channel element, not from
            // child properties.
            String category = (String) propertyInfo.getAttributeSafelyAsString("kategorie");
            String type = (String) propertyInfo.getAttributeSafelyAsString("typ");

            editor.setContactId(contactId);

            if (number != null)
                editor.setData(number);
            if (descp != null)
                editor.setDescp(descp);
            // Unrecognised category strings are mapped to OTHER by mapComChannelCategory, while
            // mapComChannelType leaves the type unset for unrecognised strings.
            if (category != null)
                mapComChannelCategory(editor, category);
            if (type != null)
                mapComChannelType(editor, type);

            editor.commit(context);
        });

    }

    /**
     * Copies the street, zip and city of the contact's anschrift, then its coordinates from
     * standort. Unlike parseAddress, this method does no geocoding and stores no sine or cosine
     * values.
     */
    private void parseContactAddress(SoapObject contactInfo, ContactEditor contactEditor) {

        if (!contactInfo.hasProperty("anschrift"))
            return;

        SoapObject info = (SoapObject) contactInfo.getProperty("anschrift");

        String street = info.getPrimitivePropertySafelyAsString("strasse");
        String zip = info.getPrimitivePropertySafelyAsString("plz");
        String city = info.getPrimitivePropertySafelyAsString("ort");

        if (street != null)
            contactEditor.setAddressStreet(street);
        if (zip != null)
            contactEditor.setAddressZip(zip);
        if (city != null)
            contactEditor.setAddressCity(city);

        if (info.hasProperty("standort") ) {

            SoapObject location = (SoapObject) info.getProperty("standort");

            String latitude = location.getPrimitivePropertySafelyAsString("latitude");
            String longitude = location.getPrimitivePropertySafelyAsString("longitude");

            if (latitude != null && longitude != null) {
                try {

                    // Both values are parsed before either setter runs, so if one fails to parse,
                    // neither coordinate is stored. The values are narrowed to float, which keeps
                    // only about seven significant digits.
                    float lat = (float) Double.parseDouble(latitude);
                    float lon = (float) Double.parseDouble(longitude);

                    contactEditor.setAddressLatitude(lat);
                    contactEditor.setAddressLongitude(lon);
                } catch (NumberFormatException ignored) {

                }
            }
        }
    }

    /**
     * Sets the project's address fields and resolves its coordinates. They are taken from standort
     * when both values parse as numbers, and otherwise looked up through getLocation using the
     * street, zip and city.
     */
    private void parseAddress(SoapObject projectInfo, ProjectEditor editor) {

        if (!projectInfo.hasProperty("anschrift"))
            return;

        SoapObject address = (SoapObject) projectInfo.getProperty("anschrift");

        String name = address.getPrimitivePropertySafelyAsString("name");
        String street = address.getPrimitivePropertySafelyAsString("strasse");
        String zip = address.getPrimitivePropertySafelyAsString("plz");
        String city = address.getPrimitivePropertySafelyAsString("ort");

        // Wird gesetzt, wenn Standort Latitude/Longitude enthält und keine Geokodierung notwendig ist
        Double latitude = null;
        Double longitude = null;

        // An empty name is skipped so that it does not replace the business partner name set in
        // parseProject.
        if (name != null && !name.equals(""))
            editor.setAddressName(name);

        if (street != null)
            editor.setAddressStreet(street);

        if (zip != null)
            editor.setAddressZip(zip);

        if (city != null)
            editor.setAddressCity(city);

        if (address.hasProperty("standort")) {

            SoapObject gps = (SoapObject) address.getProperty("standort");

            String lat = gps.getPrimitivePropertySafelyAsString("latitude");
            String lon = gps.getPrimitivePropertySafelyAsString("longitude");
            String radius = gps.getPrimitivePropertySafelyAsString("genauigkeit");

            // A bad radius is caught by the inner catch and keeps the parsed coordinates. A bad
            // latitude or longitude resets both to null, so the geocoding fallback runs.
            try {
                if (lat != null && lon != null) {
                    latitude = Double.parseDouble(lat);
                    longitude = Double.parseDouble(lon);
                }

                if (radius != null) {
                    try {
                        editor.setAddressRadius(Integer.parseInt(radius));
                    } catch (NumberFormatException ignored) {
                    }
                }

            } catch (NumberFormatException ignored) {
                latitude = null;
                longitude = null;
            }
        }

        // Ohne gültigen Standort wird die Position per Geokodierung aus der Anschrift ermittelt.
        if (latitude == null || longitude == null) {

            if (zip == null)
                zip = "";

            // Missing parts become empty strings. For example, street "Main St 1", no zip and city
            // "Springfield" give the query "Main St 1  Springfield".
            String geocodeQuery = (street == null ? "" : street) + " " + zip + " " + (city == null ? "" : city);

            // When getLocation returns null, both coordinates stay null and the stored project
            // keeps its previous position.
            Address resultAddress = getLocation(geocodeQuery);

            if (resultAddress != null) {
                latitude = resultAddress.getLatitude();
                longitude = resultAddress.getLongitude();
            }
        }

        // The sines and cosines of both angles, converted to radians, are stored alongside the
        // degrees. For example, latitude 30 gives a sine of 0.5 and a cosine of about 0.866, and
        // longitude 90 gives 1 and 0.
        if (latitude != null && longitude != null) {
            editor.setAddressLatitude(latitude);
            editor.setAddressLatSin(Math.sin(latitude * Math.PI / 180));
            editor.setAddressLatCos(Math.cos(latitude * Math.PI / 180));
            editor.setAddressLongitude(longitude);
            editor.setAddressLongSin(Math.sin(longitude * Math.PI / 180));
            editor.setAddressLongCos(Math.cos(longitude * Math.PI / 180));
        }
    }


    /**
     * Queries by server id. The first match is opened for editing; otherwise a new editor preset
     * with the server id is returned. The finally block closes the cursor on both paths.
     */
    public ProjectEditor getProjectEditor(String projectServerId) {
        ProjectCursor cursor = ProjectQuery.byServerId(projectServerId).execute(context);
        try {
            if (cursor.moveToFirst()) {
                return cursor.edit();
            }

            return ProjectEditor.create().setServerId(projectServerId);

        } finally {
            cursor.close();
        }
    }


    /**
     * A string that matches no case leaves the channel type unchanged.
     */
    protected void mapComChannelType(ComChannelEditor channel, String strComType) {
        switch (strComType) {
            case "FESTNETZ":
                channel.setType(ComChannelType.PHONE);
                break;
            case "MOBIL":
                channel.setType(ComChannelType.MOBILE);
                break;
            case "EMAIL":
                channel.setType(ComChannelType.EMAIL);
                break;
            case "FAX":
                channel.setType(ComChannelType.FAX);
                break;
            case "WEB":
                channel.setType(ComChannelType.WEBSITE);
                break;
        }
    }

    /**
     * Unlike mapComChannelType, any unrecognised category falls through to OTHER.
     */
    protected void mapComChannelCategory(ComChannelEditor channel, String strComCategory) {
        switch (strComCategory) {
            case "PRIVAT":
                channel.setCategory(ComChannelCategory.PRIVATE);
                break;
            case "GESCHAEFTLICH":
                channel.setCategory(ComChannelCategory.COMMERCIAL);
                break;
            default:
                channel.setCategory(ComChannelCategory.OTHER);
                break;
        }
    }


}
