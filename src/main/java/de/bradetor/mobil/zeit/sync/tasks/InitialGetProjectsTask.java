/*
 * Replaces the locally stored projects, contacts and communication channels with the full list the
 * server returns for an initial request. buildRequest marks the request as initial. onResponse
 * opens a writable database and, inside one transaction with locking off, deletes every project
 * except booking categories, plus all contacts and channels. It then sends each returned project
 * through parseProject, which writes the project row with its address and coordinates, then its
 * contacts and their channels. The three writer fields are shared by these methods and valid only
 * during onResponse. cancel sets a flag checked before each project, and a cancel rolls everything
 * back.
 */
package de.bradetor.mobil.zeit.sync.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;

import de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization.SoapObject;
import de.bradetor.mobil.commons.sync.SingleSyncTask;
import de.bradetor.mobil.commons.sync.SoapObj;
import de.bradetor.mobil.zeit.data.Database;
import de.bradetor.mobil.zeit.data.comchannel.ComChannelDirectDBWriter;
import de.bradetor.mobil.zeit.data.contact.ContactDirectDBWriter;
import de.bradetor.mobil.zeit.data.enums.ComChannelCategory;
import de.bradetor.mobil.zeit.data.enums.ComChannelType;
import de.bradetor.mobil.zeit.data.enums.ContactType;
import de.bradetor.mobil.zeit.data.enums.ProjectType;
import de.bradetor.mobil.zeit.data.project.ProjectCursor;
import de.bradetor.mobil.zeit.data.project.ProjectDirectDBWriter;
import de.bradetor.mobil.zeit.data.project.ProjectEditor;
import de.bradetor.mobil.zeit.data.project.ProjectQuery;

import java.util.Date;

public class InitialGetProjectsTask extends BaseGetProjectsTask {

	/**
	 * Thrown by assertNotCanceled to leave the foreach loop early; onResponse catches it and
	 * returns false.
	 */
	private static class CanceledException extends RuntimeException {
		public CanceledException() {
		}
	}
	/**
	 * Created fresh in each onResponse call on the same database handle, reused for every row by
	 * the parse methods, and closed in onResponse's finally block.
	 */
	private ContactDirectDBWriter contactWriter;
	private ProjectDirectDBWriter projectWriter;
	private ComChannelDirectDBWriter comChannelWriter;

	/**
	 * Set by cancel and checked before each project; nothing resets it, so once canceled the task
	 * stays canceled.
	 */
	private boolean isCanceled;

	public InitialGetProjectsTask(final Context context) {
		super(context);
	}

	@Override
	public SoapObject buildRequest() {
		final SoapObj request = newRequest();
		// The response is then treated as the complete list that replaces the local tables.
		request.addProperty("initial", "true");
		return request;
	}

	@Override
	public Boolean onResponse(final SoapObject response) throws SingleSyncTask.ResponseHandlingFailedException {
		final SQLiteDatabase db = new Database(context).getWritableDatabase();

		projectWriter = new ProjectDirectDBWriter(db);
		contactWriter = new ContactDirectDBWriter(db);
		comChannelWriter = new ComChannelDirectDBWriter(db);

		try {
			// Locking is switched off only for the bulk import and switched back on in the finally
			// block, after endTransaction.
			db.setLockingEnabled(false);
			db.beginTransaction();

			// Clear project list and contacts. They are deleted inside the transaction, so a cancel
			// or a failure keeps the stored lists.
			db.delete("projects", "type != " + ProjectType.BUCHUNGSKATEGORIE.getId(), null);
			db.delete("contacts", null, null);
			db.delete("comchannels", null, null);

			// Projects are parsed in response order, with the cancel check before each one, so a
			// cancel takes effect at the next project boundary.
			foreach(response, "projects", (final SoapObject soapProject) -> {
              assertNotCanceled();
              parseProject(soapProject);
            });

			// Reached only when every project was parsed without a cancel or an exception;
			// endTransaction then commits.
			db.setTransactionSuccessful();

		} catch (final CanceledException e) {
			// The transaction ends unsuccessful, so nothing deleted or inserted here is kept, and
			// requestId is left unchanged.
			return false;
		} finally {
			// Without setTransactionSuccessful this rolls back the deletes and inserts, including
			// when a non-cancel exception is propagating.
			db.endTransaction();
			db.setLockingEnabled(true);
			projectWriter.close();
			contactWriter.close();
			comChannelWriter.close();
			db.close();
		}

		// Reached only after a committed import, so requestId changes only when the new data was
		// actually stored.
		this.requestId = response.getPrimitivePropertySafelyAsString("requestID");

		return true;
	}

	/**
	 * Writes one project row, then its contacts; contacts reference the project by its server id,
	 * not by a row id.
	 */
	private void parseProject(final SoapObject soapProject) throws SingleSyncTask.ResponseHandlingFailedException {
		// The same writer is reused for every project, so values from the previous project must be
		// cleared first.
		projectWriter.reset();

		final SoapObject projectRef = (SoapObject)soapProject.getProperty("vorgangRef");
		final String projectServerId = projectRef.getPrimitivePropertySafelyAsString("vorgangID");
		final String projectRefType = projectRef.getPrimitivePropertySafelyAsString("vorgangTyp");

		projectWriter.setServerId(projectServerId);
		projectWriter.setLastModified(new Date());
		projectWriter.setLastUsed(new Date(0)); // Mark project as not used yet
		projectWriter.setRefType(projectRefType);

		final String title = soapProject.getPrimitivePropertySafelyAsString("bezeichnung");
		final String type = soapProject.getPrimitivePropertySafelyAsString("typ");
		final String number = soapProject.getPrimitivePropertySafelyAsString("nummer");
		final String projectNumber = soapProject.getPrimitivePropertySafelyAsString("projektnummer");
		// Only the exact string "true" counts; a missing or any other value gives false.
		final boolean isPermanent = "true".equals(soapProject.getPrimitivePropertySafelyAsString("permanent"));

		if (title != null) {
			projectWriter.setTitle(title);
		}

		if (type != null) {
			try {
				// valueOf throws for names that are not ProjectType constants; such rows are
				// stored with no type set.
				projectWriter.setType(ProjectType.valueOf(type));
			} catch (final IllegalArgumentException e) {
				// Ignore
			}
		}

		if (number != null) {
			projectWriter.setNumber(number);
		}

		if (projectNumber != null) {
			projectWriter.setProjectNumber(projectNumber);
		}

		projectWriter.setIsPermanent(isPermanent);

		// The business partner's name is set as the address name first; parseAddress overwrites it
		// only when the address carries a non-empty name.
		if (soapProject.hasProperty("geschaeftspartner")) {
			SoapObject projectClient = (SoapObject)soapProject.getProperty("geschaeftspartner");
			String param = projectClient.getPrimitivePropertySafelyAsString("name");
			projectWriter.setAddressName(param);
		}

		parseAddress(soapProject);
		projectWriter.insert();

		// Contacts
		// ---

		parseContact(soapProject, "einsatzort", ContactType.EINSATZORT, projectServerId);
		parseContact(soapProject, "geschaeftspartner", ContactType.GESCHAEFTSPARTNER, projectServerId);
		parseContact(soapProject, "kontaktperson", ContactType.KONTAKTPERSON, projectServerId);
		parseContact(soapProject, "bearbeiter", ContactType.BEARBEITER, projectServerId);
		parseContact(soapProject, "ansprechpartner", ContactType.ANSPRECHPARTNER, projectServerId);
	}

	/**
	 * Does nothing when the key is absent. Otherwise it inserts one contact, then one channel row
	 * per "telekommunikationswege" entry, each linked by the contact's new row id.
	 */
	private void parseContact(final SoapObject soapProject, final String key, final ContactType contactType, final String projectServerId)
			throws SingleSyncTask.ResponseHandlingFailedException {
		if (soapProject.hasProperty(key)) {
			contactWriter.reset();

			final SoapObject contact = (SoapObject)soapProject.getProperty(key);
			final String name = contact.getPrimitivePropertySafelyAsString("name");

			contactWriter.setProjectServerId(projectServerId);
			contactWriter.setType(contactType);

			if (name != null) {
				contactWriter.setName(name);
			}

			parseContactAddress(contact);

			// The id returned by insert is captured by the lambda below to link each channel to
			// this contact.
			final long contactId = contactWriter.insert();

			// Channels
			// ---

			foreach(contact, "telekommunikationswege", (final SoapObject telKomObj) -> {
				// Clears the previous channel's values, since one writer serves all channels of
				// all contacts.
				comChannelWriter.reset();
				comChannelWriter.setContactId(contactId);

				final String data = telKomObj.getPrimitivePropertySafelyAsString("nummer");
				final String descp = telKomObj.getPrimitivePropertySafelyAsString("bemerkung");
				final String strCategory = (String) telKomObj.getAttributeSafelyAsString("kategorie");
				final String strType = (String) telKomObj.getAttributeSafelyAsString("typ");

				comChannelWriter.setContactId(contactId);

				if(data != null) comChannelWriter.setData(data);
				if(descp != null) comChannelWriter.setDescp(descp);
				// An unknown category becomes OTHER, while an unknown type leaves the type unset
				// (see the two mapping methods).
				if(strCategory != null) mapComChannelCategory(comChannelWriter, strCategory);
				if(strType != null) mapComChannelType(comChannelWriter, strType);

				comChannelWriter.insert();
			});
		}
	}

	/**
	 * Unlike parseAddress, coordinates here are stored as floats, and there is no geocoding
	 * fallback when they are missing.
	 */
	private void parseContactAddress(final SoapObject contact) {
		if (contact.hasProperty("anschrift")) {
			final SoapObject address = (SoapObject)contact.getProperty("anschrift");

			final String street = address.getPrimitivePropertySafelyAsString("strasse");
			final String zipcode = address.getPrimitivePropertySafelyAsString("plz");
			final String city = address.getPrimitivePropertySafelyAsString("ort");

			if (street != null) {
				contactWriter.setAddressStreet(street);
			}

			if (zipcode != null) {
				contactWriter.setAddressZip(zipcode);
			}

			if (city != null) {
				contactWriter.setAddressCity(city);
			}

			if (address.hasProperty("standort")) {
				final SoapObject location = (SoapObject)address.getProperty("standort");
				final String latitude = location.getPrimitivePropertySafelyAsString("latitude");
				final String longitude = location.getPrimitivePropertySafelyAsString("longitude");

				// Both setters come after both parses, so if latitude parses but longitude does
				// not, neither value is stored.
				if (latitude != null && longitude != null) {
					try {
						final float lat = (float)Double.parseDouble(latitude);
						final float lng = (float)Double.parseDouble(longitude);
						contactWriter.setAddressLatitude(lat);
						contactWriter.setAddressLongitude(lng);
					} catch (final NumberFormatException e) {
						// ignore
					}
				}
			}
		}
	}

	/**
	 * Fills the project writer's address fields; coordinates come from the response or, failing
	 * that, from geocoding the address text.
	 */
	private void parseAddress(final SoapObject project) {
		if (project.hasProperty("anschrift")) {
			final SoapObject address = (SoapObject)project.getProperty("anschrift");

			final String name = address.getPrimitivePropertySafelyAsString("name");
			final String street = address.getPrimitivePropertySafelyAsString("strasse");
			final String zipcode = address.getPrimitivePropertySafelyAsString("plz");
			final String city = address.getPrimitivePropertySafelyAsString("ort");

			Double lat = null;
			Double lng = null;

			// An empty name does not overwrite the business partner name set earlier in
			// parseProject.
			if (name != null && !name.equals("")) {
				projectWriter.setAddressName(name);
			}

			if (street != null) {
				projectWriter.setAddressStreet(street);
			}

			if (zipcode != null) {
				projectWriter.setAddressZip(zipcode);
			}

			if (city != null) {
				projectWriter.setAddressCity(city);
			}

			if (address.hasProperty("standort")) {
				final SoapObject location = (SoapObject)address.getProperty("standort");
				final String latitude = location.getPrimitivePropertySafelyAsString("latitude");
				final String longitude = location.getPrimitivePropertySafelyAsString("longitude");
				final String accuracy = location.getPrimitivePropertySafelyAsString("genauigkeit");

				// Stays true when coordinates are simply absent, so an accuracy is still taken
				// over then; it is false only when they fail to parse.
				boolean validCoordinates = true;

				if (latitude != null && longitude != null) {
					try {
						lat = Double.parseDouble(latitude);
						lng = Double.parseDouble(longitude);
					} catch (final NumberFormatException e) {
						// Treat coordinates as not given
						lat = null;
						lng = null;
						validCoordinates = false;
					}
				}

				// The radius is only taken over when the given coordinates are not malformed
				if (validCoordinates && accuracy != null) {
					try {
						projectWriter.setAddressRadius(Integer.parseInt(accuracy));
					} catch (final NumberFormatException e) {
						// ignore
					}
				}
			}

			// Covers both missing and malformed coordinates. Example: street "Main St 1", zip
			// null, city "Springfield" gives "Main St 1  Springfield", with two spaces.
			if (lat == null || lng == null) {
				// Get coordinates from address
				final String fullAddr = (street != null ? street : "") + " " + (zipcode != null ? zipcode : "") + " " + (city != null ? city : "");
				final Address resolvedLocation = getLocation(fullAddr);

				if (resolvedLocation != null) {
					lat = resolvedLocation.getLatitude();
					lng = resolvedLocation.getLongitude();
				}
			}

			if (lat != null && lng != null) {
				projectWriter.setAddressLatitude(lat);
				// Sine and cosine are stored for the angle in radians; for example, lat 90 gives
				// sin 1.0 and cos about 0.
				projectWriter.setAddressLatSin(Math.sin(lat * Math.PI / 180.0));
				projectWriter.setAddressLatCos(Math.cos(lat * Math.PI / 180.0));

				projectWriter.setAddressLongitude(lng);
				projectWriter.setAddressLongSin(Math.sin(lng * Math.PI / 180.0));
				projectWriter.setAddressLongCos(Math.cos(lng * Math.PI / 180.0));
			}
		}
	}

	/**
	 * Returns an editor on the existing row with this server id, or a new editor with only the
	 * server id set; the cursor is closed either way.
	 */
	public ProjectEditor getProjectEditor(final String serverId) {
		final ProjectCursor cursor = ProjectQuery.byServerId(serverId).execute(context);
		try {
			if (cursor.moveToFirst()) {
				return cursor.edit();
			}
			return ProjectEditor.create().setServerId(serverId);
		} finally {
			cursor.close();
		}
	}

	@Override
	public void cancel() {
		isCanceled = true;
	}

	private void assertNotCanceled() {
		if (isCanceled)
			throw new CanceledException();
	}

	/**
	 * Matching is case-sensitive, and a string with no matching case leaves the channel type
	 * unset.
	 */
	protected void mapComChannelType(final ComChannelDirectDBWriter comChannelDirectDBWriter, final String type) {
		switch(type)
		{
			case "FESTNETZ":
				comChannelDirectDBWriter.setType(ComChannelType.PHONE);
				break;
			case "MOBIL":
				comChannelDirectDBWriter.setType(ComChannelType.MOBILE);
				break;
			case "EMAIL":
				comChannelDirectDBWriter.setType(ComChannelType.EMAIL);
				break;
			case "FAX":
				comChannelDirectDBWriter.setType(ComChannelType.FAX);
				break;
			case "WEB":
				comChannelDirectDBWriter.setType(ComChannelType.WEBSITE);
				break;
		}
	}

	/**
	 * Unlike the type mapping, every unmatched category string falls back to OTHER.
	 */
	protected void mapComChannelCategory(final ComChannelDirectDBWriter comChannelDirectDBWriter, final String category) {
		switch(category)
		{
			case "PRIVAT":
				comChannelDirectDBWriter.setCategory(ComChannelCategory.PRIVATE);
				break;
			case "GESCHAEFTLICH":
				comChannelDirectDBWriter.setCategory(ComChannelCategory.COMMERCIAL);
				break;
			default:
				comChannelDirectDBWriter.setCategory(ComChannelCategory.OTHER);
				break;
		}
	}
}
