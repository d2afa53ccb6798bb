/*
 * Serves the projects table for the content-provider layer: each operation switches on the matched
 * URI, handles the collection URI and the single-row URI itself, and passes any other URI to the
 * base URIHandler. Writes notify the collection URI and returned cursors are registered on it, so
 * observers of any project query hear of project changes. The recommended-projects query is left
 * to a subclass.
 */
package de.bradetor.mobil.zeit.data.project;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import de.velvorio.ms.util.microwave.rt.URIHandler;
import de.bradetor.mobil.zeit.data.ContentUri;

public abstract class ProjectHandler extends URIHandler<ContentUri> {

  @Override
  public Uri insert(ContentValues v) {
    SQLiteDatabase db = getWritableDatabase();

    // contentUri is the URI matched for this call; its ID decides which table operation runs.
    switch (contentUri.ID) {
      case PROJECTS:
        // The returned URI carries the row id SQLite assigned.
        long rowId = db.insert("projects", null, v);
        notify(ContentUri.PROJECTS);
        return ContentUri.PROJECT.getUri(rowId);
      default:
        return super.insert(v);
    }
  }

  @Override
  public int bulkInsert(ContentValues[] v) {
    SQLiteDatabase db = getWritableDatabase();

    switch (contentUri.ID) {
      case PROJECTS:
        int count = 0;
        try {
          // All rows go into one transaction: insertOrThrow throws on the first failing row,
          // setTransactionSuccessful is then skipped and endTransaction rolls back every row, so
          // with three values where the second fails nothing is stored and the exception
          // propagates without a notification.
          db.beginTransaction();
          for (ContentValues i : v) {
            db.insertOrThrow("projects", null, i);
            count++;
          }
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }
        // An empty array returns 0 without notifying.
        if (count > 0) {
          notify(ContentUri.PROJECTS);
        }
        return count;
      default:
        return super.bulkInsert(v);
    }
  }

  @Override
  public Cursor query(String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    SQLiteDatabase db = getReadableDatabase();
    Cursor c;

    switch (contentUri.ID) {
      case PROJECTS:
        c = db.query("projects", projection, selection, selectionArgs,
            null, null, sortOrder);
        return withNotifyURI(c, ContentUri.PROJECTS);
      case PROJECT:
        c = queryById("projects", "_id", projection);
        // Single-row cursors also watch the collection URI, since the writes here notify that URI.
        return withNotifyURI(c, ContentUri.PROJECTS);
      case RECOMMENDED_PROJECTS:
        return queryRecommendedProjects(projection, selection, selectionArgs,
                sortOrder);
      default:
        return super.query(projection, selection, selectionArgs, sortOrder);
    }
  }

  /**
   * Queries the projects recommended for selection.
   *
   * @param projection with at least the {@code _id} column.
   */
  protected abstract Cursor queryRecommendedProjects(String[] projection, String selection,
                                                     String[] selectionArgs, String sortOrder);

  @Override
  public int update(String selection, String[] selectionArgs,
      ContentValues values) {
    SQLiteDatabase db = getWritableDatabase();

    switch (contentUri.ID) {
      case PROJECTS:
        int count = db.update("projects", values, selection,
            selectionArgs);
        // Observers are notified only when rows actually changed.
        if (count > 0) {
          notify(ContentUri.PROJECTS);
        }
        return count;
      case PROJECT:
        return updateById("projects", "_id", values,
            ContentUri.PROJECTS);
      default:
        return super.update(selection, selectionArgs, values);
    }
  }

  @Override
  public int delete(String selection, String[] selectionArgs) {
    SQLiteDatabase db = getWritableDatabase();

    switch (contentUri.ID) {
      case PROJECTS:
        int count = db.delete("projects", selection, selectionArgs);
        if (count > 0) {
          notify(ContentUri.PROJECTS);
        }
        return count;
      case PROJECT:
        return deleteById("projects", "_id",
            ContentUri.PROJECTS);
      default:
        return super.delete(selection, selectionArgs);
    }
  }

}
