/*
 * Collects ContentValues rows, added one by one by subclasses, then sends all of them in a single
 * bulkInsert to the subclass's Uri.
 */
package de.velvorio.ms.util.microwave.rt;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.LinkedList;

/**
 * Klasse, über die man Objekte per BulkInsert speichern kann.
 *
 * @param <E>
 */
public abstract class BaseBulkInserter<E extends Editor> {
	
	private LinkedList<ContentValues> valuesList = new LinkedList<ContentValues>();
	
	protected void add(ContentValues values){
		valuesList.add(values);
	}
	
	public abstract void add(E editor);
	
	/**
	 * The list is kept after the call, so a second call sends the same rows again.
	 */
	public int bulkInsert(Context context){
		return context.getContentResolver().bulkInsert(getUri(), valuesList.toArray(new ContentValues[0]));
	}
	
	protected abstract Uri getUri();
}
