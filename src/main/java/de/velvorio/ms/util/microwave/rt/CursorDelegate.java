package de.velvorio.ms.util.microwave.rt;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Leitet alle Aufrufe an den dekorierten Cursor weiter.
 */
public class CursorDelegate extends CursorWrapper {

	public CursorDelegate(Cursor decoration) {
		super(decoration);
	}
}
