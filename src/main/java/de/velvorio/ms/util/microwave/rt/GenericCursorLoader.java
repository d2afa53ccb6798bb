/*
 * Loads like CursorLoader and wraps any non-null result with the Query's wrap, so consumers
 * receive its cursor type.
 */
package de.velvorio.ms.util.microwave.rt;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

public class GenericCursorLoader extends CursorLoader{

	private final Query query;
	
	public GenericCursorLoader(Context ctx, Uri uri, String[] select,
			String where, String[] whereArgs, String orderBy, Query query) {
		super(ctx, uri, select, where, whereArgs, orderBy);
		this.query = query;
	}

	@Override
	public Cursor loadInBackground() {
		Cursor c = super.loadInBackground();
		// A null cursor is returned as is, without calling wrap.
		if(c != null){
			return query.wrap(c);
		}else{
			return c;
		}
	}
	

}
