/*
 * Adds getters with a fallback to a delegating cursor. Each returns the fallback when the column
 * index is negative or the stored value is SQL NULL.
 */
package de.velvorio.ms.util.microwave.rt;

import android.database.Cursor;

/**
 * Wrapper für Abfragen auf den Cursor
 */
public abstract class SafeCursor extends CursorDelegate {

	protected static final int UNKOWN = -2;
	
	public SafeCursor(Cursor decoration) {
		super(decoration);
	}
	
	protected String getString(int idx, String fallback){
		return isNotNull(idx) ? getString(idx) : fallback;
	}
	
	protected int getInt(int idx, int fallback){
		return isNotNull(idx) ? getInt(idx) : fallback;
	}
	
	protected long getLong(int idx, long fallback){
		return isNotNull(idx) ? getLong(idx) : fallback;
	}

	protected double getDouble(int idx, double fallback){
		return isNotNull(idx) ? getDouble(idx) : fallback;
	}

	protected float getFloat(int idx, float fallback){
		return isNotNull(idx) ? getFloat(idx) : fallback;
	}
	
	protected boolean getBoolean(int idx, boolean fallback){
		// Any integer above zero counts as true, so 0 and negative values give false.
		return isNotNull(idx) ? (getInt(idx) > 0 ? true : false) : fallback;
	}
	
	protected boolean isNotNull(int idx){
		// A negative index, such as -1 from getColumnIndex for a missing column, counts as null
		// instead of raising an error.
		return (idx >= 0 && !isNull(idx));
	}
}
