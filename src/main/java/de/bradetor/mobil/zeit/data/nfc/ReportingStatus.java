package de.bradetor.mobil.zeit.data.nfc;

/**
 * Unlike NFCMode, these constants carry no explicit id; only their name and ordinal identify them.
 */
public enum ReportingStatus
{
	MULTIPLE,
	// Meldung erfolgreich durchgefuehrt
	SUCCESS,
	// Meldung wurde nicht vorgenommen
	FAILURE;
}
