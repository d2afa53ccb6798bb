/*
 * Collects the string keys the app shares: the shared preferences file name and the keys stored in
 * it, broadcast action names, and the values of the location accuracy method. Fields of an
 * interface are implicitly public, static and final, so each is a compile-time constant.
 */
package de.bradetor.mobil.zeit.util;

public interface C {

	/**
	 * QueryView, ActionBarNavigationUtil and BookingValidator open this file with mode 0, which is
	 * MODE_PRIVATE.
	 */
	String PREFS = "App.Preferences";

	String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	String GCM_REG_ERROR = "de.bradetor.mobil.zeit.GCM_REG_ERROR";
	String GCM_REG_SUCCESS = "de.bradetor.mobil.zeit.GCM_REG_ACTION";

	String PREF_URL                    = "App.Url";
	String PREF_DEVICE_ID              = "App.DeviceId";
	String PREF_USER_ID                = "App.UserId";
	@Deprecated
	String PREF_USER_NAME              = "App.UserName";
	@Deprecated
	String PREF_USER_FIRSTNAME         = "App.UserFirstName";
	@Deprecated
	String PREF_USER_LASTNAME          = "App.UserLastName";
	@Deprecated
	String PREF_USER_NUMBER            = "App.UserNumber";
	String PREF_USE_DEVICE_ON_SITE     = "App.UseDeviceOnSite";
	String PREF_USE_NFC_SUPPORT        = "App.UseNFCSupport";
	/**
	 * Holds one of the LOCATION_ values below; BookingValidator defaults to LOCATION_INSIDE when
	 * it is missing.
	 */
	String PREF_LOCATION_ACCURACY_FOR_BOOKING = "App.LocationAccuracyForBooking";
	String PREF_SEND_LOCATION_INFO     = "App.SendLocationInfo";
	String PREF_DELETE_PROJECTS_AFTER_DAYS = "App.DeleteProjectsAfterDays";
	String PREF_LAST_REPORTS           = "App.LastReport";
	String PREF_ALLOW_NFC_ADMINISTRATION = "App.AllowNFCAdministration";
	String PREF_ALLOW_MANUAL_TIME_RECORDING     = "App.AllowManualTimeRecording";
	String PREF_END_REPORT_WITH_LOCATION_ACCURACY = "App.endReportWithLocationAccuracy";
	String PREF_SHOW_ACCOUNTING_CATEGORIES = "App.AlwaysShowAccountingCategories";
	String PREF_DRIVER_ID              = "App.DriverId";
	String PREF_NFC_DEFAULT_VORGANG_ID = "PREF_NFC_DEFAULT_VORGANG_ID";
	String PREF_NFC_DEFAULT_VORGANG_TYP = "PREF_NFC_DEFAULT_VORGANG_TYP";
	String PREF_NFC_DEFAULT_BUCHUNGSKATEGORIE = "PREF_NFC_DEFAULT_BUCHUNGSKATEGORIE";

	String CURRENT_REPORT_ID = "Report.CurrentReportId";

	/**
	 * Read as an int project type id by QueryView, where 0 means no type filter.
	 */
	String PROJECT_FILTER_TYPE  = "Project.FilterType";
	String PROJECT_FILTER       = "Project.Filter";
	String PROJECT_ORDER        = "Project.Order";
	String PROJECT_ORDER_DIRECTION = "Project.OrderDirection";

	/**
	 * BookingValidator compares these with equals. LOCATION_CLIPPING and LOCATION_INDEPENDENT
	 * subtract the fix's accuracy from distances, and LOCATION_INDEPENDENT also skips the radius
	 * check. Any other stored value makes the distance method throw.
	 */
	String LOCATION_CLIPPING    = "UMKREISWAHRSCHEINLICH";
	String LOCATION_INSIDE      = "UMKREISGENAU";
	String LOCATION_INDEPENDENT = "ORTSUNABHAENGIG";

	String APP_IS_INITIALIZED       = "App.AppIsInitialized";
	String EULA_ACCEPTED            = "App.EulaAccepted";
	String APP_GOOGLE_ANALYTICS     = "App.GoogleAnalytics";
	String APP_LAST_KNOWN_SERVER_TIME = "App.lastKnownServerTime";
	String APP_LAST_SERVER_RESPONSE_CLIENT_TIME = "App.lastServerResponseClientTime";
	String APP_LAST_KNOWN_SERVER_VERSION = "App.lastKnownServerVersion";
	String LAST_SYNC_DATE           = "App.lastSyncDate";
	String NOTIFICATIONS_ACTIVE     = "NotificationsActive";

	// Data
	String EMPLOYEE                 = "Employee";

}
