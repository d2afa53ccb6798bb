/*
 * Serves insert, bulk insert, query, update and delete for the "loggedreports" SQLite table,
 * choosing the action from contentUri.ID. LOGGEDREPORTS means the whole table, LOGGEDREPORT means
 * a single row matched on "_id", and any other ID is passed to the superclass. Every write that
 * changes rows notifies the LOGGEDREPORTS collection URI. Queries register that same URI on the
 * returned cursor, so observers refresh after writes made through this handler.
 */
package de.bradetor.mobil.zeit.data.loggedreport;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import de.velvorio.ms.util.microwave.rt.URIHandler;
import de.bradetor.mobil.zeit.data.ContentUri;

public class LoggedReportHandler extends URIHandler<ContentUri>
{
	@Override
	public Uri insert ( final ContentValues values )
	{
		final SQLiteDatabase database = getWritableDatabase ();

		switch ( contentUri.ID )
		{
			case LOGGEDREPORTS:
			{
				// The row id that SQLite assigns becomes the id segment of the single-report URI
				// returned to the caller. The collection URI is notified before that URI is built.
				final long id = database.insert ( "loggedreports", null, values );
				notify ( ContentUri.LOGGEDREPORTS );
				return ContentUri.LOGGEDREPORT.getUri ( id );
			}
			default:
				return super.insert ( values );
		}
	}
	@Override
	public int bulkInsert ( final ContentValues[] values )
	{
		final SQLiteDatabase database = getWritableDatabase ();
		
		switch ( contentUri.ID )
    {
    case LOGGEDREPORTS:
    {
    	int count = 0;
    	
    	try
    	{
    		// All inserts share one transaction. If any insert throws, setTransactionSuccessful is
    		// never reached and endTransaction rolls back every row. The exception then
    		// propagates, so no notification is sent.
    		database.beginTransaction ();
    		
    		for ( ContentValues v : values )
    		{
    			database.insert( "loggedreports", null, v );
    			count++;
    		}
    		
    		database.setTransactionSuccessful ();
    	}
    	finally
    	{
    		database.endTransaction();
    	}
    	
    	// count rises once per array element, so an empty array returns 0 and sends no
    	// notification.
    	if ( count > 0 ) notify ( ContentUri.LOGGEDREPORTS );
    	
    	return count;
    }
    default:
    	return super.bulkInsert ( values );
    }
	}
	
	@Override
	public Cursor query ( final String[] projection, final String selection, final String[] selectionArgs,
	    final String sortOrder )
	{
		final SQLiteDatabase database = getReadableDatabase ();
		
		switch ( contentUri.ID )
		{
			case LOGGEDREPORTS:
			{
				// groupBy and having are null. The cursor is tied to the collection URI so later
				// writes can trigger a requery.
				return withNotifyURI ( database.query ( "loggedreports", projection, selection, selectionArgs, null, null, sortOrder ),
						ContentUri.LOGGEDREPORTS );
			}
			case LOGGEDREPORT:
			{
				// Only the projection reaches queryById; selection, selectionArgs and sortOrder
				// are ignored. The single-row cursor still watches the collection URI, so a change
				// to any report reaches it.
				return withNotifyURI ( queryById ( "loggedreports", "_id", projection ), ContentUri.LOGGEDREPORTS );
			}
		}
		
		// The switch above has no default label, so any unmatched ID reaches this line.
		return super.query ( projection, selection, selectionArgs, sortOrder );
	}
	
	@Override
	public int update ( final String selection, final String[] selectionArgs, final ContentValues values )
	{
		final SQLiteDatabase database = getWritableDatabase ();
		
		switch ( contentUri.ID )
    {
    case LOGGEDREPORTS:
    {
    	int count = database.update ( "loggedreports", values, selection, selectionArgs );
    	
    	// Notification is skipped when the selection matched no rows.
    	if ( count > 0 ) notify ( ContentUri.LOGGEDREPORTS );
    	
    	return count;
    }
    case LOGGEDREPORT:
    {
    	return updateById ( "loggedreports", "_id", values, ContentUri.LOGGEDREPORTS );
    }
    default:
    	return super.update ( selection, selectionArgs, values );
    }
	}
	
	@Override
	public int delete ( final String selection, final String[] selectionArgs )
	{
		final SQLiteDatabase database = getWritableDatabase ();
		
		switch ( contentUri.ID )
    {
    case LOGGEDREPORTS:
    {
    	int count = database.delete ( "loggedreports", selection, selectionArgs );
    	
    	if ( count > 0 ) notify ( ContentUri.LOGGEDREPORTS );
    	
    	return count;
    }
    case LOGGEDREPORT:
    {
    	return deleteById ( "loggedreports", "_id", ContentUri.LOGGEDREPORTS );
    }
    default:
    	return super.delete ( selection, selectionArgs );
    }
	}
}
