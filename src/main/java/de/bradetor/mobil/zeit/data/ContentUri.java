/*
 * Defines the fixed set of content URIs the data layer serves, each tagged with an asEnum value
 * that handlers switch on. Collection URIs are built from a single path segment. Item URIs derive
 * from their collection constant plus an id appendix. The by-employee, by-report and by-gang URIs
 * combine their own path segment with an id appendix. The static init call runs before any
 * constant is constructed, because Java runs static initialisers in textual order.
 */
package de.bradetor.mobil.zeit.data;

import de.velvorio.ms.util.microwave.rt.UriAppendix;

public class ContentUri extends de.velvorio.ms.util.microwave.rt.ContentUri {

	/**
	 * One value per URI constant below; handlers compare this ID instead of matching URI strings.
	 */
	public enum asEnum {
		IMAGES, IMAGE,
		REPORTS, REPORT, REPORTS_BY_EMPLOYEE,
		REPORTTEXTS, REPORTTEXT,
		GANGS, GANG, GANGS_BY_EMPLOYEE,
		LOGGEDREPORTS, LOGGEDREPORT,
		CONTACTS, CONTACT,
		COMCHANNELS, COMCHANNEL,
		NOTIFICATIONS, NOTIFICATION,
		PROJECTS, PROJECT, RECOMMENDED_PROJECTS,
		EMPLOYEES, EMPLOYEE, EMPLOYEES_BY_REPORT, EMPLOYEES_BY_GANG
	}

	static {
		// Must stay above the constants: static initialisers run top to bottom, so init runs
		// before the first ContentUri is built.
		init("de.bradetor.mobil.zeit.data");
	}

	/**
	 * Item URIs take their collection constant as parent, so each parent is declared before its
	 * child, e.g. IMAGES before IMAGE.
	 */
	public final static ContentUri
			IMAGES = new ContentUri(asEnum.IMAGES, "images"),
			IMAGE = new ContentUri(asEnum.IMAGE, IMAGES, UriAppendix.ID),
			REPORTS = new ContentUri(asEnum.REPORTS, "reports"),
			REPORT = new ContentUri(asEnum.REPORT, REPORTS, UriAppendix.ID),
			REPORTS_BY_EMPLOYEE = new ContentUri(asEnum.REPORTS_BY_EMPLOYEE, "reports-by-employee", UriAppendix.ID),
			REPORTTEXTS = new ContentUri(asEnum.REPORTTEXTS, "reporttexts"),
			REPORTTEXT = new ContentUri(asEnum.REPORTTEXT, REPORTTEXTS, UriAppendix.ID),
			GANGS = new ContentUri(asEnum.GANGS, "gangs"),
			GANG = new ContentUri(asEnum.GANG, GANGS, UriAppendix.ID),
			GANGS_BY_EMPLOYEE = new ContentUri(asEnum.GANGS_BY_EMPLOYEE, "gangs-by-employee", UriAppendix.ID),
			LOGGEDREPORTS = new ContentUri(asEnum.LOGGEDREPORTS, "loggedreports"),
			LOGGEDREPORT = new ContentUri(asEnum.LOGGEDREPORT, LOGGEDREPORTS, UriAppendix.ID),
			CONTACTS = new ContentUri(asEnum.CONTACTS, "contacts"),
			CONTACT = new ContentUri(asEnum.CONTACT, CONTACTS, UriAppendix.ID),
			COMCHANNELS = new ContentUri(asEnum.COMCHANNELS, "comchannels"),
			COMCHANNEL = new ContentUri(asEnum.COMCHANNEL, COMCHANNELS, UriAppendix.ID),
			NOTIFICATIONS = new ContentUri(asEnum.NOTIFICATIONS, "notifications"),
			NOTIFICATION = new ContentUri(asEnum.NOTIFICATION, NOTIFICATIONS, UriAppendix.ID),
			PROJECTS = new ContentUri(asEnum.PROJECTS, "projects"),
			PROJECT = new ContentUri(asEnum.PROJECT, PROJECTS, UriAppendix.ID),
			RECOMMENDED_PROJECTS = new ContentUri(asEnum.RECOMMENDED_PROJECTS, "recommended_projects"),
			EMPLOYEES = new ContentUri(asEnum.EMPLOYEES, "employees"),
			EMPLOYEE = new ContentUri(asEnum.EMPLOYEE, EMPLOYEES, UriAppendix.ID),
			EMPLOYEES_BY_REPORT = new ContentUri(asEnum.EMPLOYEES_BY_REPORT, "employees-by-report", UriAppendix.ID),
			EMPLOYEES_BY_GANG = new ContentUri(asEnum.EMPLOYEES_BY_GANG, "employees-by-gang", UriAppendix.ID);

	/**
	 * Tag that handlers switch on; fixed at construction and never changed.
	 */
	public final asEnum ID;

	/**
	 * Collection URI from one path segment, e.g. "images".
	 */
	public ContentUri(final asEnum id, final String appendix) {
		super(appendix);
		this.ID = id;
	}

	/**
	 * Own path segment plus an id appendix, as used by the lookup URIs such as
	 * reports-by-employee.
	 */
	public ContentUri(final asEnum id, final String appendix, final UriAppendix idAppendix) {
		super(appendix, idAppendix);
		this.ID = id;
	}

	/**
	 * Item URI built under an existing parent, e.g. REPORT under REPORTS, with an id appendix.
	 */
	public ContentUri(final asEnum id, final de.velvorio.ms.util.microwave.rt.ContentUri parent, final UriAppendix idAppendix) {
		super(parent, idAppendix);
		this.ID = id;
	}

}
