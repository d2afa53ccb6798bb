/*
 * Routes each content provider call to the URIHandler registered for the matching Uri. init sets
 * the authority and creates a new, empty handler table and UriMatcher. addUri then stores a
 * handler under each ContentUri's ordinal and registers the path with that same code, so one match
 * code serves as both the handler key and the ContentUri index. Each call sets up the handler
 * while holding its lock, then delegates to it. Unmatched Uris give an empty cursor, null, or 0.
 */
package de.velvorio.ms.util.microwave.rt;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Generischer ContentProvider, der Anfragen anhand der Uri an registrierte URIHandler weiterleitet.
 */
public abstract class Provider extends ContentProvider{

	protected static String authority;
	/**
	 * Keyed by ContentUri ordinal and shared by all provider instances.
	 */
	private static SparseArray<URIHandler> handlers;
	private static UriMatcher uriMatcher;
	
	protected static void init(String authority) {
		Provider.authority = authority;
		handlers = new SparseArray<URIHandler>();
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	}
	
	private SQLiteOpenHelper db;
	
	protected abstract SQLiteOpenHelper getOpenHelper(); 
	
	@Override
	public boolean onCreate() {
		// Only the helper is kept here; a database is opened from it when a call needs one.
		db = getOpenHelper();
		return true;
	}
	
	static String getAuthority(){
		return authority;
	}

	/**
	 * Führt alle Operationen in einer gemeinsamen Transaktion aus.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException{
	    // super.applyBatch runs each operation through this provider's insert, update and delete.
	    // Work that handlers do through the same helper therefore falls inside this transaction.
	    // If any operation throws, setTransactionSuccessful is skipped and endTransaction rolls
	    // back.
	    SQLiteDatabase db = this.db.getWritableDatabase();
	    db.beginTransaction();   
	    try {
	        ContentProviderResult[] results = super.applyBatch(operations);
	        db.setTransactionSuccessful();
	        return results;
	    }finally {
	        db.endTransaction();
	    }
	}
	
	protected static void addUri(URIHandler handler, ContentUri... uris){
		for(ContentUri uri : uris){
			// The matcher code is the ordinal itself, so a match yields the handler key and,
			// through fromOrdinal, the ContentUri.
			handlers.append(uri.ordinal(), handler);
			uriMatcher.addURI(authority, uri.getPath(), uri.ordinal());
		}
	}
	

	
	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any Uri.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int match = uriMatcher.match(uri);
		if(match != UriMatcher.NO_MATCH){
			URIHandler handler = handlers.get(match);
			if(handler != null){
				// setup and the call run as one step under the handler's lock, so no other thread
				// can set up the same handler between them.
				synchronized(handler.getLock()){
					handler.setup(getContext(), db, uri, ContentUri.fromOrdinal(match));
					return  handler.query(projection, selection, selectionArgs, sortOrder);
				}
			}
		}
		// No match, or no handler, gives an empty cursor with no columns instead of null.
		return new MatrixCursor(new String[0], 0);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = uriMatcher.match(uri);
		if(match != UriMatcher.NO_MATCH){
			URIHandler handler = handlers.get(match);
			if(handler != null){
				synchronized(handler.getLock()){
					handler.setup(getContext(), db, uri, ContentUri.fromOrdinal(match));
					return handler.insert(values);
				}
			}
		}
		return null;
	}
	

	
	@Override
	public int bulkInsert(Uri uri, ContentValues[] listValues){
		int match = uriMatcher.match(uri);
		if(match != UriMatcher.NO_MATCH){
			URIHandler handler = handlers.get(match);
			if(handler != null){
				synchronized(handler.getLock()){
					handler.setup(getContext(), db, uri, ContentUri.fromOrdinal(match));
					return handler.bulkInsert(listValues);
				}
			}
		}
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = uriMatcher.match(uri);
		if(match != UriMatcher.NO_MATCH){
			URIHandler handler = handlers.get(match);
			if(handler != null){
				synchronized(handler.getLock()){
					handler.setup(getContext(), db, uri, ContentUri.fromOrdinal(match));
					return handler.delete(selection, selectionArgs);
				}
			}
		}
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int match = uriMatcher.match(uri);
		if(match != UriMatcher.NO_MATCH){
			URIHandler handler = handlers.get(match);
			if(handler != null){
				synchronized(handler.getLock()){
					handler.setup(getContext(), db, uri, ContentUri.fromOrdinal(match));
					return handler.update(selection, selectionArgs, values);
				}
			}
		}
		return 0;
	}

}
