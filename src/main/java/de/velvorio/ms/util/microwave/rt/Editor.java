package de.velvorio.ms.util.microwave.rt;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

/**
 * Basisklasse für die Klasse Editoren. Wird genutzt, um Objekte anzulegen, zu bearbeiten bzw. zu löschen (statische Relationen).
 */
public class Editor{

	protected final ContentValues values;
	private Type type;
	protected Uri uri;

	public enum Type
	{
		INSERT, UPDATE
	}
	
	protected Editor(Uri path, Type type){
		this.type = type;
		this.uri = path;
		this.values = new ContentValues();
	}
	
	/**
	 * Returns the id taken from the last path segment of uri. It is -1 when uri is null or that
	 * segment is not numeric. After an insert, uri points to the new row and later commits update
	 * it.
	 */
	public long commit(Context ctx){
		switch (type) {
		case INSERT:
			uri = ctx.getContentResolver().insert(uri, values);
			//Nach Vollzug auf UPDATE umschwenken
			type = Type.UPDATE;
			break;
		case UPDATE:
			// Nothing has changed since the last commit, so no update is sent.
			if(values.size() > 0){
				ctx.getContentResolver().update(uri, values, null, null);
			}
			break;
		default:
			break;
		}
		// Cleared after every commit, so the next commit sends only later changes.
		values.clear();
		try{ if(uri != null){ return Long.parseLong(uri.getLastPathSegment()); } } catch (NumberFormatException e) { }
		return -1;
	}

	public boolean isNew() {
		return type == Type.INSERT;
	}
}
