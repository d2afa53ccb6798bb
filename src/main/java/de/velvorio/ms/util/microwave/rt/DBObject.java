package de.velvorio.ms.util.microwave.rt;

import android.os.Parcelable;

/**
 * Markierungsinterface für Daten-Cursor
 *
 * @param <P>
 */
public interface DBObject<P extends Parcelable> {
	
	/**
	 * ResourceCursorAdapter.getItemByView returns this value for a row.
	 */
	public P getParcelableInstance();

}
